/*
 * Blocks the calling thread for a fixed 20, 200 or 6000 ms; on the UI thread this freezes the
 * screen.
 */
package until;

public class Delay {
	
	public static void TimeDelay(){//延时
	
		try {
			
			Thread.sleep(20);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
	}
	
	public static void WriteTimeDelay(){//写时候的延时
		try {
			
			Thread.sleep(200);//写的延时
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
	}
	
	public static void readTimeDelay(){//读时候的延时
		
		try {
			
			Thread.sleep(6000);//读的延时
			
		} catch (Exception e) {
			
			e.printStackTrace();
			// Restores the interrupt flag that the thrown exception cleared.
			Thread.currentThread().interrupt();
			
		}
	}

}
