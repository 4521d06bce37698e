package com.welviza.tach.dub;

public class RpmCalc
{
    double[] ratios;
    double finalDrive;
    double tyreDiameter;
    double circumferenceOfWheel;
    double[] gearRanges;
    final double cmPerMile = 160934.4;
    final double mphPerMSec = 2.2369363;
    public RpmCalc(Car car)
    {
        //store the transmission ratios
        ratios = car.ratios;

        //use the wheel height to calculate the wheel circumference
        finalDrive = car.finalDrive;
        tyreDiameter = car.wheelHeight; // wheel height in cm
        circumferenceOfWheel = Math.PI * tyreDiameter;

        gearRanges = car.gearRanges;
    }

    /**
     * velocity is in mph, and ranges must ascend. Returns the 1-based index of the first range at
     * or above velocity, or the top gear when velocity exceeds every range. For example, with
     * ranges 20,40,60, a speed of 45 gives gear 3.
     */
    public int selectGear(double velocity)
    {
        int gear = 0;
        for (int i = 0; i < gearRanges.length; i = i + 1)
        {
            if(velocity <= gearRanges[i])
            {
                gear = i + 1;
                break;
            }
        }
        if(gear == 0)
            gear= ratios.length;
        return gear;
    }

    /**
     * rpm calc
     * @param velocity in MPS
     */
    public double calculateRPM(double velocity) {


        // Converts to mph. Dividing by 60 and multiplying by cm per mile gives cm per minute. For
        // example, 60 mph with a 198.5cm circumference is about 811 wheel rpm.
        velocity = mphPerMSec * velocity;
        //select the most appropriate gear for this speed
        int gear = selectGear(velocity);

        //access the ratios[] array,
        double ratio = ratios[gear - 1];

        //convert the velocity to cm per minute
        double tyreRpm = ( velocity / 60) * cmPerMile;
        double wheelRpm = tyreRpm / circumferenceOfWheel;

        // calculate the rpm at the hub
        double driveRpm = wheelRpm * finalDrive;

        // calculate according to selected gear
        double result = driveRpm * ratio;

        return result;
    }

}
