package unnamed;

class FrameInfo
{
  int width,height;  
  int depth;          /* # depth of components */
  int channels;       /* # components in current scan */
  int horizontalSampling;/* Sample store for current channel */ 
  int verticalSampling;  /* Sample store for current channel */
  byte quantTableId;  /* Quantization table # for each component */  
  byte huffmanDcTableId;  /* DC Huffman table */   
  byte huffmanAcTableId;  /* AC Huffman table */ 
  byte componentId;       /* Frame component # for each comp. in scan */
  byte sampleId;          /* How samples are point transformed */
  byte blockCount;        /* Number of blocks per MCU */ 
  byte layout;            /* Memory layout */
  String formatName;   /* Format name string */
}
