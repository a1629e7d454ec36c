package com.zenvavia.usb.driver;

/**
 * Vendor and product ids used to pick a driver. A device matches only on its vendor and product
 * pair, so a product id means nothing under another vendor.
 */
public final class UsbId {
	/**
	 * Throwing here stops instantiation through reflection as well as through normal calls.
	 */
	private UsbId(){
		throw new IllegalAccessError("Non-instantiable class.");
	}
	//FTDI Serial Chip constants
	public static final int VENDOR_FTDI = 0x0403;
	public static final int FTDI_FT232R = 0x6001;
	public static final int FTDI_FT231X = 0x6015;
	public static final int FTDI_ELLIXBLUE = 0xC7A9;
	
	//SAM4S printer constants
	public static final int VENDOR_SAM4S = 0x1C8A;			// SAM4S vendor id
	/**
	 * Product ids under VENDOR_SAM4S come in pairs: an even/odd or sequential pair per model, with
	 * a separate id for each variant. A new id must not reuse an existing value, or two drivers
	 * could claim the same device.
	 */
	public static final int SAM4S_ELLIX30 = 0x3001;			// Viewer product id : ELLIX30
	public static final int SAM4S_ELLIX30U = 0x3002;		// Viewer product id : ELLIX30U
	public static final int SAM4S_ELLIX40 = 0x3011;			// Viewer product id : ELLIX40
	public static final int SAM4S_ELLIX40U = 0x3012;		// Viewer product id : ELLIX40U
	public static final int SAM4S_CANMORE = 0x3003;			// CANMORE product id : CANMORE
	public static final int SAM4S_CANMOREU = 0x3004;		// CANMORE product id : CANMOREU
	public static final int SAM4S_VALCRE = 0x3101;			// VALCRE product id : VALCRE
	public static final int SAM4S_VALCREU = 0x3102;			// VALCRE product id : VALCREU
	public static final int SAM4S_IZC = 0x3201;				// IZC product id : IZC
	public static final int SAM4S_ASEM = 0x3111;			// ASEM product id : ASEM
	public static final int SAM4S_ELLIX32 = 0x3301;			// Viewer product id : ELLIX32
	public static final int SAM4S_ELLIX32U = 0x3302;		// Viewer product id : ELLIX32U
	public static final int SAM4S_ELLIX42 = 0x3311;			// Viewer product id : ELLIX42
	public static final int SAM4S_ELLIX42U = 0x3312;		// Viewer product id : ELLIX42U
	public static final int SAM4S_ELLIX37 = 0x3303;			// Viewer product id : ELLIX37 cutter
	public static final int SAM4S_ELLIX37U = 0x3304;		// Viewer product id : ELLIX37U cutter
	public static final int SAM4S_ELLIX47 = 0x3313;			// Viewer product id : ELLIX47 cutter
	public static final int SAM4S_ELLIX47U = 0x3314;		// Viewer product id : ELLIX47U cutter
	public static final int SAM4S_ELLIX35 = 0x3501;			// Viewer product id : ELLIX35 - 3Inch
	public static final int SAM4S_ELLIX35U = 0x3502;		// Viewer product id : ELLIX35U - 3Inch
	public static final int SAM4S_ELLIX45 = 0x3511;			// Viewer product id : ELLIX45 - 3Inch
	public static final int SAM4S_ELLIX45U = 0x3512;		// Viewer product id : ELLIX45U - 3Inch
	public static final int SAM4S_ELLIX30_OEM = 0x3A01;		// Viewer product id : ELLIX30_OEM
	public static final int SAM4S_ELLIX30U_OEM = 0x3A02;	// Viewer product id : ELLIX30U_OEM
	public static final int SAM4S_ELLIX40_OEM = 0x3A03;		// Viewer product id : ELLIX40_OEM
	public static final int SAM4S_ELLIX40U_OEM = 0x3A04;	// Viewer product id : ELLIX40U_OEM
	public static final int SAM4S_ELLIX35_OEM = 0x3A05;		// Viewer product id : ELLIX35_OEM - 3Inch
	public static final int SAM4S_ELLIX35U_OEM = 0x3A06;	// Viewer product id : ELLIX35U_OEM - 3Inch
	public static final int SAM4S_ELLIX45_OEM = 0x3A07;		// Viewer product id : ELLIX45_OEM - 3Inch
	public static final int SAM4S_ELLIX45U_OEM = 0x3A08;	// Viewer product id : ELLIX45U_OEM - 3Inch

	public static final int SAM4S_ELLIX35_OEM2 = 0x3A09;		// Viewer product id : ELLIX35_OEM2 - 3Inch
	public static final int SAM4S_ELLIX35U_OEM2 = 0x3A0A;	// Viewer product id : ELLIX35U_OEM2 - 3Inch
	public static final int SAM4S_ELLIX45_OEM2 = 0x3A0B;		// Viewer product id : ELLIX45_OEM2 - 3Inch
	public static final int SAM4S_ELLIX45U_OEM2 = 0x3A0C;	// Viewer product id : ELLIX45U_OEM2 - 3Inch
	public static final int SAM4S_GIANT100 = 0x3A0D;			// Giant 100 : GIANT100
	public static final int SAM4S_GIANT100U = 0x3A0E;		// Giant 100 : GIANT100U
	public static final int SAM4S_TP50 = 0x3A0F;			// TP50 : TP50
	public static final int SAM4S_TP50U = 0x3A10;		// TP50 : TP50U
	public static final int SAM4S_GIANTPRO = 0x3A11;			// Giant pro : GIANTPRO
	public static final int SAM4S_GIANTPROU = 0x3A12;		// Giant pro : GIANTPROU
	public static final int SAM4S_GIANTPRO_OEM = 0x3A13;			// Giant pro : GIANTPRO_OEM
	public static final int SAM4S_GIANTPROU_OEM = 0x3A14;	
	public static final int SAM4S_ELLIX30V = 0x3A15;			// Ellix 30V : ELLIX30V
	public static final int SAM4S_ELLIX30VU = 0x3A16;		// Ellix 30V : ELLIX30VU
	public static final int SAM4S_ELLIX30V_OEM = 0x3A17;			// Ellix 30V : ELLIX30V_OEM
	public static final int SAM4S_ELLIX30VU_OEM = 0x3A18;		// Ellix 30V : ELLIX30VU_OEM
	public static final int SAM4S_ELLIX30V_OEM2 = 0x3A19;		// Ellix 30V : ELLIX30V_OEM2
	public static final int SAM4S_ELLIX30VU_OEM2 = 0x3A1A;		// Ellix 30V : ELLIX30VU_OEM2

	/**
	 * These values are compile-time constants. is203dpi_supprot uses them as switch case labels,
	 * which only accepts constants.
	 */
	public static final int SAM4S_ELLIX35III = 0x3A1B;
	public static final int SAM4S_ELLIX35IIIU = 0x3A1C;
	
	public static final int SAM4S_ELLIX35III_OEM = 0x3A1D; 
	public static final int SAM4S_ELLIX35IIIU_OEM = 0x3A1E; 

	public static final int SAM4S_ELLIX35III_OEM2 = 0x3A1F; 
	public static final int SAM4S_ELLIX35IIIU_OEM2 = 0x3A20; 
	
	public static final int SAM4S_MIP001 = 0x3A21;


	public static final int SAM4S_GIANT150 = 0x3A22;		
	public static final int SAM4S_GIANT150U = 0x3A23;	

	public static final int SAM4S_GIANT150_OEM= 0x3A24;		
	public static final int SAM4S_GIANT150U_OEM = 0x3A25;	
	
	public static final int SAM4S_ELLIX32III = 0x3A26;		
	public static final int SAM4S_ELLIX32IIIU = 0x3A27;

	public static final int SAM4S_ELLIX42III = 0x3A28;		
	public static final int SAM4S_ELLIX42IIIU = 0x3A29;	

	public static final int SAM4S_GCube100 = 0x3A32;		
	public static final int SAM4S_GCube100U = 0x3A33;	

	public static final int SAM4S_GCube100_OEM = 0x3A34;		
	public static final int SAM4S_GCube100U_OEM = 0x3A35;	

	public static final int SAM4S_GCube102 = 0x3A36;		
	public static final int SAM4S_GCube102U = 0x3A37;	

	public static final int SAM4S_GCube102_OEM = 0x3A38;		
	public static final int SAM4S_GCube102U_OEM = 0x3A39;

	/**
	 * HCube ids sit under their own vendor ids, not VENDOR_SAM4S.
	 */
	public static final int VENDOR_HCUBE = 0x2AAF;
	public static final int HCUBE_HCube102d = 0x6004;//Hcube
	
	/**
	 * The virtual COM variant of the same HCube model reports a different vendor and product id.
	 * Each driver therefore lists its own pair.
	 */
	public static final int VENDOR_HCUBE_VCOM = 0x28E9;
	public static final int HCUBE_HCube102d_VCOM = 0x018A;
	
}
