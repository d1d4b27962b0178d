package RalreVan;

import static org.junit.Assert.*;

import org.junit.Test;

/** Raw counts to units, and unit switching, of the measurement classes. */
public class MeasurementTest {

	@Test
	public void thermistorCountsToCelsiusAndFahrenheit() {
		OMTemp_Thermistor temp = new OMTemp_Thermistor(1024.0, -1);
		assertEquals("\u00b0C", temp.getUnitOptions()[temp.getPrefSIUnitIndex()]);
		assertEquals("\u00b0F", temp.getUnitOptions()[temp.getPrefUSUnitIndex()]);

		// raw 511 of 1024: the thermistor is near its 10 kOhm nominal, about 25 C
		double c = temp.Xfer(new int[] { 511 });
		assertEquals(25.03, c, 1e-9);
		assertEquals(77.05, temp.convertTo(c, 1), 1e-9);
		// raw 800: about 35.8 kOhm, below freezing
		c = temp.Xfer(new int[] { 800 });
		assertEquals(-4.15, c, 1e-9);
		assertEquals(24.53, temp.convertTo(c, 1), 1e-9);

		temp.setUnitIndex(1);
		assertEquals(-4.15, temp.convertTo(24.53, 0), 0.005);
	}

	@Test
	public void thermistorRangeIsInverted() {
		double[] range = new OMTemp_Thermistor().getSensorFullRange();
		assertTrue(range[0] < range[1]);
	}

	@Test
	public void aChannelConvertedToOtherUnitsKeepsItsOwn() {
		OChannel channel = new OChannel();
		channel.setObjMeasurement(new OMTemp_Thermistor());
		channel.addSensorData(new double[] { 20, 25 }, 2);
		channel.setChannelMax(25);

		OChannel fahrenheit = channel.convertToUnits(1);
		assertEquals("\u00b0F", fahrenheit.getMeasurementObj().getCurrentUnit());
		assertEquals(77.0, fahrenheit.getMaximumValue(), 1e-9);
		// the channel itself still holds, and says, degrees Celsius
		assertEquals("\u00b0C", channel.getMeasurementObj().getCurrentUnit());
		assertEquals(25.0, channel.getMaximumValue(), 1e-9);
	}

	@Test
	public void batteryCountsToVoltsInBothSystems() {
		OMVoltage_StdBattery battery = new OMVoltage_StdBattery();
		assertEquals("V", battery.getUnitOptions()[battery.getPrefSIUnitIndex()]);
		assertEquals("V", battery.getUnitOptions()[battery.getPrefUSUnitIndex()]);
		assertEquals(2.99, battery.Xfer(new int[] { 116 }), 1e-9);
		assertEquals(5.16, battery.Xfer(new int[] { 200 }), 1e-9);

		// the subclasses change only Voltage(): Type4 is 0.02 V per count plus half a step
		assertEquals(2.33, new OMVoltage_Type4Battery().Xfer(new int[] { 116 }), 1e-9);
	}

	@Test
	public void dewPointFromTemperatureAndHumidity() {
		assertEquals(16.69, OMDewPoint_Ohmic.DewPointC(25, 60), 0.01);
		assertEquals(10.0, OMDewPoint_Ohmic.DewPointC(10, 100), 1e-9);

		// from the sensor counts: 12-bit thermistor at 25 C, Sensirion count 1000 (33.7 %RH)
		OMDewPoint_Sensirion dewPoint = new OMDewPoint_Sensirion();
		double expected = OMDewPoint_Ohmic.DewPointC(OMTemp_Thermistor.Std12BitTempC(2047),
				OMRH_Sensirion.RH(2047, 1000, 4096));
		assertEquals(expected, dewPoint.Xfer(new int[] { 2047, 1000 }), 0.005);
		assertTrue(dewPoint.Xfer(new int[] { 2047, 1000 }) < 25);
	}
}
