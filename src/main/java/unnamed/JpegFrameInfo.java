package unnamed;

class JpegFrameInfo
{
  int scanWidth;            /* # components in scan */
  PointPair pointPair;      /* start and stop half of sample point pairs */
  Extent    rangeX, rangeY; /* Range of image display space */
  int precision;            /* Precision in bits */
  int componentCount;       /* # components */
  int channelCount;         /* # channels */
  int horizontalSampling;   /* Horizontal sampling frequency */
  int verticalSampling;     /* Vertical sampling frequency */
  FrameInfo frameInfo;      /* Frame information */
  int restartInterval;      /* # intervals of restart */
  int spectralStart;        /* Start of spectral data */
  int spectralEnd;          /* End of spectral data */
  int successiveApprox;     /* Successive approximation */
  
  byte [] headerBuffer = new byte[40];
}
