/*
 * Checks Car's tyre-size parsing and RpmCalc's gear choice and rpm on a three-gear car with speed
 * ranges 20, 40 and 60 and a final drive of 4.0.
 */
package com.welviza.tach.dub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RpmCalcTest {

    private final Car car = new Car("Test", "3.0,2.0,1.0", "4.0", "20,40,60", "205x55x16");

    @Test
    public void wheelHeightFromTyreSize() {
        // 205 * 0.55 * 2 + 16 * 25.4 = 631.9 mm
        assertEquals(63.19, car.wheelHeight, 1e-9);
    }

    @Test
    public void selectGearByRange() {
        RpmCalc calc = new RpmCalc(car);
        // Range bounds are inclusive: 20 stays in gear 1, 25 moves to gear 2, and 95, past the
        // last bound, stays in top gear.
        assertEquals(1, calc.selectGear(5));
        assertEquals(1, calc.selectGear(20));
        assertEquals(2, calc.selectGear(25));
        assertEquals(3, calc.selectGear(60));
        assertEquals(3, calc.selectGear(95));
    }

    @Test
    public void rpmWorkedOutByHand() {
        // 20 m/s is 120000 cm a minute: 120000 / (pi * 63.19) wheel rpm * 4.0 * 1.0 (3rd gear)
        assertEquals(2417.93, new RpmCalc(car).calculateRPM(20), 0.01);
    }
}
