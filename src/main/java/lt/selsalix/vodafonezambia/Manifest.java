package lt.selsalix.vodafonezambia;

public final class Manifest {
    /**
     * The permission name is prefixed with the application ID.
     */
    public static final class permission {
        /** Permission to use C2D messaging. */
        public static final String C2D_MESSAGE="zm.vodafone.selfcare.permission.C2D_MESSAGE";
    }
}
