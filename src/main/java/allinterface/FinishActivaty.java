/*
 * Lazily created shared instance that remembers one ReactActivity through newColse and finishes it
 * when colse is called, so newColse must run before colse.
 */
package allinterface;

import com.facebook.react.ReactActivity;

/**
 * 关闭当前Activaty
 */
public class FinishActivaty  implements ColseReactActivaty{
    private static FinishActivaty finishActivaty;
    public static FinishActivaty getFinishActivaty(){
        if(finishActivaty==null){
            finishActivaty=new FinishActivaty();
        }
        return finishActivaty;
    }
    ReactActivity reactActivity;
    public void newColse(ReactActivity reactActivity) {
        this.reactActivity=reactActivity;

    }

    @Override
    public void colse() {
        reactActivity.finish();
    }
}
