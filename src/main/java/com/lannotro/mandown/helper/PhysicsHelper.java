/*
 * Converts a three-axis accelerometer reading from m/s² into its total magnitude in g.
 */
package com.lannotro.mandown.helper;

public class PhysicsHelper {

    /**
     * Standard gravity in m/s².
     */
    public static final float G_TO_MPSS = 9.80665f;

    public static double getGFromVectorsArray(float[] vectors) {
        // Reads only indices 0 to 2; a shorter array throws ArrayIndexOutOfBoundsException.
        return getGFromVectors(vectors[0], vectors[1], vectors[2]);
    }

    /**
     * Compute the absolute acceleration of all axes
     */
    public static double getGFromVectors(float Gx, float Gy, float Gz) {
        // Example: (0, 0, 9.80665) becomes (0, 0, 1), giving 1.0 g for a phone lying still, while
        // free fall gives close to 0.
        Gx = convertMPSSToG(Gx);
        Gy = convertMPSSToG(Gy);
        Gz = convertMPSSToG(Gz);
        double Gxp2 = Math.pow(Gx, 2);
        double Gyp2 = Math.pow(Gy, 2);
        double Gzp2 = Math.pow(Gz, 2);
        return Math.sqrt(Gxp2 + Gyp2 + Gzp2);
    }

    public static float convertMPSSToG(float G) {
        return G / G_TO_MPSS;
    }
}
