package RalreVan;

/**
*    Defines how the U23-004 Temp/Temp logger works.
*
*/
public class OLoggerUF271 extends OLoggerUF287 {

	//Device specific constants
	protected final short LOGGER_DEVICE_ID = 271;
	protected final String LOGGER_PRODUCT_NAME = "HOBO U23-004 Temp/Temp";
	protected final short LOGGER_VERSION_NUMBER = 1;
	protected final short LOGGER_DTF_BEHAVIOR = 0x2002;
	protected final short LOGGER_DTF_VERSION = 1;
	protected final double LOGGER_START_BATTERY = 3.02;
	protected final int LOGGER_BLOCK_SIZE = 0x40;
	protected final int LOGGER_MEMORY_SIZE = 0x10000;
	protected final int CFR_SIGNATURE_SIZE = 0x100;

	protected final int DEFAULT_SENSOR_INDEX = 0;

  /**
   * constructor
   *
   */
	public OLoggerUF271() {}

  /**
   * constructor
   *
   */
	public OLoggerUF271( OnsetSystem objOnsetSystem, ODevice oDevice ) {
	
		super( objOnsetSystem, oDevice );
		initObject( objOnsetSystem, oDevice );

	}
	

  /**
   * final initialization after properties have been read in - part of constructor
   *
   */
	public void initObject( OnsetSystem objOnsetSystem, ODevice oDevice ) {

		super.initObject( objOnsetSystem, oDevice );
		
		// This class's field hides the parent's, so 271 is used. It must follow super.initObject,
		// which would otherwise overwrite it.
		setProductID( LOGGER_DEVICE_ID );
		setVersionNumber( LOGGER_VERSION_NUMBER );
		// The product name comes from the device description, not LOGGER_PRODUCT_NAME.
		setProductName( m_ODeviceRef.getDescription() );

	}

} // end of OLoggerUF271 class
