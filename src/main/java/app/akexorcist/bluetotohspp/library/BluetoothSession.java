package app.akexorcist.bluetotohspp.library;

/**
 * Holds one value in a static field, so every caller in the process shares it. It reads as zero
 * until the setter has run.
 */
public class BluetoothSession  {


    /**
     * The size which should be recovered with the bluetooth class.
     */
    private static int trameRetourSizeBluetooth;



    /* ***************************************** *
     * Getters
     * ***************************************** */

    /**
     * Return the size which should be recovered with the bluetooth class.
     * @return The size which should be recovered with the bluetooth class.
     */
    public static int getTrameRetourSizeBluetooth() {
        return trameRetourSizeBluetooth;
    }


    /* ***************************************** *
     * Setters
     * ***************************************** */

    /**
     * Set the size which should be recovered with the bluetooth class.
     * @param trameRetourSizeBluetooth value to set
     */
    public static void setTrameRetourSizeBluetooth(int trameRetourSizeBluetooth) {
        // Overwrites the shared value for every caller. Any int is accepted.
        BluetoothSession.trameRetourSizeBluetooth = trameRetourSizeBluetooth;
    }


}
