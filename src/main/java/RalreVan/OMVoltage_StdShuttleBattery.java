package RalreVan;

import Graphing.ULGHelp;

/** OMVoltage_StdShuttleBattery is a subclass of OMVoltage_StdBattery. */
public class OMVoltage_StdShuttleBattery extends OMVoltage_StdBattery{

/** Default constructor */
	public OMVoltage_StdShuttleBattery(){
		super();
	}
  
		/** Xfer is the transfer function. */
		public double Xfer(int[] iArrRaw){
			// In raw mode the count is returned unrounded.
			if (m_bDisplayRaw)
				return iArrRaw[0];
			// The rounding step comes from the current unit's rounding value.
			return 
				ULGHelp.roundTo( Voltage( iArrRaw[0], getFullRaw() ),
												 getNumDecPlaces() );
		}

  
		/** Voltage() converts a raw to a measurement at 0.02578125 Volts per raw.
		* @return Voltage in Volts. */
  public double Voltage( double x, double dblPhysicalMax) {
    // Full raw is ignored. Raw 400 gives 10.3125 V.
    return 0.02578125 * x;
  }
}
