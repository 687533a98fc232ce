package com.solvalio.jpeg2000;

public class TileCodingParams {
	public TileCodingParams()
	{
		// Every one of the 32 slots gets its own PocRecord, so no entry is null after
		// construction.
		precincts = new PocRecord[32];
		for(int i=0; i<precincts.length; i++) {
			precincts[i] = new PocRecord();
		}
	}
	
	public void copyFrom(TileCodingParams t) {
		tile_x0 = t.tile_x0;
		tile_y0 = t.tile_y0;
		tile_x1 = t.tile_x1;
		tile_y1 = t.tile_y1;
		nbLayers = t.nbLayers;
		// A source array longer than 100 gets a fresh array of its own length. Otherwise the first
		// 100 values go into this object's existing array.
		if(t.norms.length>100) {
			norms = new float[t.norms.length];
			System.arraycopy(t.norms,0,norms,0,t.norms.length);
		} else{
			System.arraycopy(t.norms,0,norms,0,100);
		}
		nbResolutions = t.nbResolutions;
		// arraycopy copies PocRecord references, so both objects then share the same records.
		if(t.precincts.length>32){
			precincts = new PocRecord[t.precincts.length];
			System.arraycopy(t.precincts,0,precincts,0,t.precincts.length);
		} else {
			precincts = new PocRecord[32];
			System.arraycopy(t.precincts,0,precincts,0,32);
		}
		
		// The arrays from here on are assigned by reference, not copied, so a change made through
		// either object shows in both.
		dataHeader = t.dataHeader;
		dataTile = t.dataTile;
		dataOffset = t.dataOffset;
		dataLength = t.dataLength;
		
		if(t.rates.length>100) {
			rates = new float[t.rates.length];
			System.arraycopy(t.rates,0,rates,0,t.rates.length);
		} else {
			System.arraycopy(t.rates,0,rates,0,100);
		}
		nbBytes = t.nbBytes;
		bytes = t.bytes;
		bitDepth = t.bitDepth;
		distortion = t.distortion;
		evenpcno = t.evenpcno;
		artHeader = t.artHeader;
		artList = t.artList;
		nbComp = t.nbComp;
		resolution = t.resolution;
		detr = t.detr;
		nbPix = t.nbPix;
		noBitStuff = t.noBitStuff;
		deldata = t.deldata;
		numpdata = t.numpdata;
	}
	
	
	int tile_x0;
	int tile_y0;
	int tile_x1;
	int tile_y1;
	int nbLayers;
	float[] norms = new float[100];
	int nbResolutions;
	PocRecord[] precincts;
	byte[] dataHeader;
	int dataHeaderLength;
	byte[] dataTile;
	int dataOffset;
	int dataLength;
	float[] rates = new float[100];
	BandParams[] bandParams;
	int nbBytes;
	byte[] bytes;
	int bitDepth;
	double[] distortion;
	float[] evenpcno;
	float[] artHeader;
	ResolutionLevel[] artList;
	int nbComp;
	int resolution;
	CodeBlock[] detr;
	int nbPix;
	int noBitStuff;
	int deldata;

	int numpdata;


	/** Per-component coding and quantization parameters. */
	BandParams[] bands;
	/** Coding style (Scod). */
	int codingStyle;
	int progressionOrder;
	/** Number of layers to decode, 0 when all layers are wanted. */
	int effectiveLayers;
	/** Multiple component transform: 0 none, 1 the standard one, 2 a custom matrix. */
	int mctFlag;
	float[] layerBits = new float[100];
	/** Non-zero once a POC marker applies; lastPocIndex is then the index of the last progression change. */
	int usesPoc;
	int lastPocIndex;
	int numTileParts;
	int packetCount;

	/** Packed packet headers of PPT markers. */
	int hasPptMarker;
	byte[] packetHeaders;
	byte[] packetHeadersRef;
	int packetHeadersIndex;
	int packetHeadersLength;
	int packetHeadersOffset;

	/** Bytes of the component index dump. */
	byte[] cstrIndex;

	/** MCT data records, the decorrelation collections and the matrices built from them. */
	CodeBlock[] mctRecords;
	int mctCount;
	int mctCapacity;
	ResolutionLevel[] collections;
	int collectionCount;
	int collectionCapacity;
	float[] mctMatrix;
	float[] mctCodingMatrix;
	double[] mctNorms;
	double[] columnNorms;

	/** Records written by the encoder: MCT data and decorrelation levels. */
	CodeBlock[] codeBlocks;
	int codeBlockCount;
	int codeBlockCapacity;
	ResolutionLevel[] resolutionLevels;
	int resolutionCount;
	int resolutionCapacity;

}
