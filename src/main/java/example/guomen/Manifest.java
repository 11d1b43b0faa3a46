package example.guomen;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "example.guomen.permission.MIPUSH_RECEIVE";
    }
}
