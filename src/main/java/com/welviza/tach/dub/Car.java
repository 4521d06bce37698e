package com.welviza.tach.dub;

public class Car {

    public static final double mmInInch = 25.4;
    String name;
    double[] ratios;
    double[] gearRanges;
    double finalDrive;
    double wheelHeight;
    //method to create a new car from a text string
    public Car( String name, String ratios, String finalDrive, String gearRanges, String tyreSize ) {
        this.name = name;
        // Ratios and gear ranges are comma separated; any entry that is not a plain number throws
        // NumberFormatException.
        String[] newRatios = ratios.split(",");
        this.ratios = new double[newRatios.length];
        for ( int i = 0; i < newRatios.length; i = i + 1 ) {
            this.ratios[i] = Double.parseDouble( newRatios[i] );
        }
        //get speed ranges for each gear
        String[] newGearRanges = gearRanges.split(",");
        this.gearRanges = new double[newGearRanges.length];
        for ( int i = 0; i < newGearRanges.length; i = i + 1 ) {
            this.gearRanges[i] = Double.parseDouble( newGearRanges[i] );
        }

        //Get the final drive
        this.finalDrive = Double.parseDouble(finalDrive);
        //calculate the wheel height
        wheelHeight = calcWheelHeight(tyreSize);
    }

    /**
     * Expects width x profile x rim, split on lowercase x. For example, 205x55x16 gives a sidewall
     * of 112.75mm and a rim of 406.4mm, so 631.9mm, returned as 63.19cm.
     */
    private double calcWheelHeight(String tyreSize) {
        //split the tyre size string into it's parts
        double sectionWidth = Double.parseDouble(tyreSize.split("x")[0]);
        // The profile is parsed as an integer, so a decimal profile throws.
        double profile = Integer.parseInt(tyreSize.split("x")[1]);
        double rimSize = Double.parseDouble(tyreSize.split("x")[2]) * mmInInch;

        double sidewallHeight = sectionWidth * ( profile / 100);
        double wheelHeightMM = rimSize + (2 * sidewallHeight);
        return wheelHeightMM / 10;
    }
}
