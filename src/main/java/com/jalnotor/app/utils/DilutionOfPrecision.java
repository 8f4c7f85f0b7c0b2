/*
 * Holds the position, horizontal and vertical dilution of precision, fixed at construction; only
 * the position value can be read.
 */
package com.jalnotor.app.utils;

public class DilutionOfPrecision {
    private double positionDop;
    private double horizontalDop;
    private double verticalDop;

    public DilutionOfPrecision(double positionDop, double horizontalDop, double verticalDop) {
        this.positionDop = positionDop;
        this.horizontalDop = horizontalDop;
        this.verticalDop = verticalDop;
    }

    public double getPositionDop() {
        return positionDop;
    }
}
