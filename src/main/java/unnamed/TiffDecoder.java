/*
 * Decodes one TIFF image directory whose pixels are stored in strips. The constructor finds an IFD
 * offset and seeks there. decodeImage then runs the steps in order: parseTags turns the directory
 * entries into dimensions, compression, strip arrays and a color model on the inherited header;
 * computeStrips turns rowsPerStrip into first-row/row-count pairs; readImage walks the strips,
 * copying uncompressed rows in bands or handing each strip to a fax, LZW or RowDecoder. Each step
 * reads fields the previous one set. photometric and fillOrder are static, so all instances share
 * what the latest parseTags wrote.
 */
package unnamed;

import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Observable;

public class TiffDecoder extends ImageDecoder {
/**
 * TIFF compression code; parseTags may replace code 3 with 8 when the T4 two-dimensional option
 * bit is set, and readImage dispatches on the final value.
 */
private int compression;
/**
 * Static and shared by all instances: parseTags writes it, may flip 0 and 1 for fax-coded bilevel
 * data, and uses it to choose the bilevel or gray palette.
 */
public static int photometric;
/**
 * Static like photometric; 1 by default, 2 is accepted only for 1-bit images, and the value is
 * passed to the fax, LZW and RowDecoder decoders.
 */
public static int fillOrder;
private int stripCount;
/**
 * Clamped by parseTags to the range 1..height, so computeStrips gets at least one full strip.
 */
private int rowsPerStrip;
/**
 * One of 1, 4, 8 or 24 after parseTags; 24 is set whenever three or more samples per pixel are
 * declared alongside a BitsPerSample tag.
 */
private int bitsPerSample;
private int predictor;
private int width;
private int height;
/**
 * Per-strip file offsets and byte counts; after parseTags each holds at least stripCount entries.
 */
private int[] stripOffsets;
private int[] stripByteCounts;
/**
 * Two ints per strip, first row then row count, built by computeStrips; readImage reads only the
 * count at index 2 * strip + 1.
 */
private int[] stripLayout;
private int firstIfdOffset;
/**
 * Samples per pixel beyond the first three, e.g. 1 for four-sample data; uncompressed decoding
 * drops them and the LZW decoder receives the count.
 */
private int extraSamples;

   /**
    * Drops the strip arrays after the superclass finalizer has run.
    */
   public final void finalize() throws Throwable
   {
      super.finalize();
      stripOffsets = null;
      stripByteCounts = null;
      stripLayout = null;
   }

   /**
    * Sets the predictor default of 1 before any tag can override it, asks TiffReader for the IFD
    * offset matching the owner's getRow() value and positions the source there.
    */
   public TiffDecoder(ImageDecoder2 owner, GrowableInputStream input) throws DecodeException, IOException {
      super(owner, input);
      this.predictor = 1;
      this.firstIfdOffset = TiffReader.getIfdOffset(this.source, owner.getRow());
      this.source.seek(this.firstIfdOffset);
   }

   /**
    * Returns the IFD offset TiffReader reports for index without moving the source; decodeImage
    * uses index 1 when the constructor got offset 0.
    */
   public final int decodeRow(int index) throws DecodeException, IOException {
      return TiffReader.getIfdOffset(this.source, index);
   }

   /**
    * Exceptions from parseTags are printed and rethrown, so computeStrips and readImage never run
    * on a half-parsed directory.
    */
   public final void decodeImage() throws DecodeException, Exception, Error {
      if (this.firstIfdOffset == 0) {
         this.source.seek(this.decodeRow(1));
      } else {
         this.source.seek(this.firstIfdOffset);
      }

      try {
         this.parseTags();
      } catch(Exception e) {
         System.out.println("Exception is : " + e.toString());
         throw e;
      }

      this.computeStrips();
      this.sendProperties();
      this.readImage();
   }

   /**
    * Reads the directory at the current source position and validates it, filling this decoder's
    * fields and the inherited header. Each rejection throws a DecodeException that is reported and
    * rethrown; the local arrays build the palette for non-RGB images.
    */
   private final void parseTags() throws DecodeException, IOException, InterruptedException {
      byte[] greens = null;
      byte[] blues = null;
      int[] colorMap = null;
      TiffField widthField = null;
      TiffField heightField = null;
      TiffField bitsPerSampleField = null;
      TiffField compressionField = null;
      TiffField photometricField = null;
      TiffField fillOrderField = null;
      TiffField stripOffsetsField = null;
      TiffField orientationField = null;
      TiffField samplesPerPixelField = null;
      TiffField rowsPerStripField = null;
      TiffField stripByteCountsField = null;
      TiffField xResolutionField = null;
      TiffField yResolutionField = null;
      TiffField resolutionUnitField = null;
      TiffField colorMapField = null;
      TiffField halftoneHintsField = null;
      TiffField ycbcrSubsamplingField = null;
      TiffField t4OptionsField = null;
      TiffField predictorField = null;
      TiffField tileWidthField = null;
      TiffField tileLengthField = null;
      TiffField tileOffsetsField = null;
      TiffField tileByteCountsField = null;

      try {
         TiffDirectory directory = new TiffDirectory(this.source);
         directory.getEntryCount();
         Enumeration entries = directory.getEntries().elements();

         // Collect the directory entries by TIFF tag number
         while(entries.hasMoreElements()) {
            TiffField field = (TiffField)entries.nextElement();
            // An entry whose tag repeats overwrites the earlier one, so the last wins; tags not
            // listed here are ignored.
            switch(field.tag) {
               case 256:
                  widthField = field;
                  break;
               case 257:
                  heightField = field;
                  break;
               case 258:
                  bitsPerSampleField = field;
                  break;
               case 259:
                  compressionField = field;
                  break;
               case 262:
                  photometricField = field;
                  break;
               case 266:
                  fillOrderField = field;
                  break;
               case 273:
                  stripOffsetsField = field;
                  break;
               case 274:
                  orientationField = field;
                  break;
               case 277:
                  samplesPerPixelField = field;
                  break;
               case 278:
                  rowsPerStripField = field;
                  break;
               case 279:
                  stripByteCountsField = field;
                  break;
               case 282:
                  xResolutionField = field;
                  break;
               case 283:
                  yResolutionField = field;
                  break;
               case 292:
                  t4OptionsField = field;
                  break;
               case 296:
                  resolutionUnitField = field;
                  break;
               case 317:
                  predictorField = field;
                  break;
               case 320:
                  colorMapField = field;
                  break;
               case 321:
                  halftoneHintsField = field;
                  break;
               case 322:
                  tileWidthField = field;
                  break;
               case 323:
                  tileLengthField = field;
                  break;
               case 324:
                  tileOffsetsField = field;
                  break;
               case 325:
                  tileByteCountsField = field;
                  break;
               case 530:
                  ycbcrSubsamplingField = field;
                  break;
               default:
                  break;
            }
         }

         // Width and height are both required; without either, the else branch at the end throws
         // the dimension error.
         if(widthField != null && heightField != null) {
            // Missing resolutions get a synthetic rational (type 5) field of 96/1, so the code
            // below can read values as a two-element array in every case.
            if(xResolutionField == null) {
               xResolutionField = new TiffField();
               xResolutionField.tag = 282;
               xResolutionField.type = 5;
               xResolutionField.count = 2;
               xResolutionField.valueOffset = -1;
               int[] defaultResolution = new int[]{96, 1};
               xResolutionField.values = defaultResolution;
            }

            if(yResolutionField == null) {
               yResolutionField = new TiffField();
               yResolutionField.tag = 283;
               yResolutionField.type = 5;
               yResolutionField.count = 2;
               yResolutionField.valueOffset = -1;
               int[] defaultResolution = new int[]{96, 1};
               yResolutionField.values = defaultResolution;
            }

            this.height = heightField.valueOffset;
            this.width = widthField.valueOffset;
            // Capping width at Integer.MAX_VALUE / 3 keeps width * 3, the 24-bit bytesPerRow, from
            // overflowing int.
            if(this.width <= 0 || this.height <= 0 || this.width > Integer.MAX_VALUE / 3) {
               throw new DecodeException("NGIM_ERR_IFD_DIMRES");
            }

            this.header.width = this.width;
            this.header.height = this.height;
            if(stripOffsetsField == null) {
               throw new DecodeException("NGIM_ERR_IFD_STROFF");
            }

            // The count of the StripOffsets entry decides the number of strips; zero or less is
            // rejected.
            this.stripCount = stripOffsetsField.count;
            if(this.stripCount <= 0) {
               throw new DecodeException(-7006);
            }

            // A single strip needs neither byte counts nor rows per strip, while several strips
            // need both; a tiled image without strips gets its own error.
            boolean stripsPresent = false;
            if(this.stripCount == 1) {
               stripsPresent = true;
            } else {
               stripsPresent = stripByteCountsField != null && rowsPerStripField != null;
            }

            boolean tilesPresent = tileWidthField != null && tileLengthField != null && tileByteCountsField != null && tileOffsetsField != null;
            if(!stripsPresent) {
               if(tilesPresent) {
                  throw new DecodeException("NGIM_ERR_TILE_PRESENT");
               }

               throw new DecodeException(-7006);
            }

            int samplesPerPixel = 1;
            if(samplesPerPixelField != null) {
               samplesPerPixel = samplesPerPixelField.valueOffset;
            }

            // Three or more samples per pixel force 24 bits whatever BitsPerSample says, keeping
            // the surplus in extraSamples, e.g. 4 samples give 24 and 1; without a BitsPerSample
            // tag the image is treated as 1 bit.
            if(bitsPerSampleField != null) {
               if(samplesPerPixelField != null) {
                  if(samplesPerPixelField.valueOffset >= 3) {
                     this.bitsPerSample = 24;
                     this.extraSamples = samplesPerPixelField.valueOffset - 3;
                  } else {
                     this.bitsPerSample = bitsPerSampleField.valueOffset;
                  }
               } else {
                  this.bitsPerSample = bitsPerSampleField.valueOffset;
               }
            } else {
               this.bitsPerSample = 1;
            }

            if(this.bitsPerSample != 1 && this.bitsPerSample != 4 && this.bitsPerSample != 8 && this.bitsPerSample != 24) {
               throw new DecodeException("NGIM_ERR_IFD_BTSPP");
            }

            // A missing Compression tag means 1. Codes 2, 3, 4 and 8 are accepted only for 1-bit
            // images, and any code not listed in the next test reaches the compression error at
            // the end.
            this.compression = compressionField != null ? compressionField.valueOffset : 1;
            if((this.compression == 1 || this.compression == 2 || this.compression == 3 || this.compression == 8 || this.compression == 4 || this.compression == 5 || this.compression == 32773)) {
               if(this.bitsPerSample != 1 && (this.compression == 2 || this.compression == 3 || this.compression == 8 || this.compression == 4)) {
                  throw new DecodeException("NGIM_ERR_IFD_COMP");
               } else {
                  this.header.compression = this.compression;
                  // ResolutionUnit defaults to 2; any other unit value is scaled by 2.54 below.
                  int resolutionUnit;
                  if(resolutionUnitField != null) {
                     resolutionUnit = resolutionUnitField.valueOffset;
                  } else {
                     resolutionUnit = 2;
                  }

                  int[] resolution = (int[])xResolutionField.values;
                  int xNumerator = resolution[0];
                  int xDenominator = resolution[1];
                  resolution = (int[])yResolutionField.values;
                  int yNumerator = resolution[0];
                  int yDenominator = resolution[1];
                  // Zero numerators fall back to 96 and zero denominators to 1, which also keeps
                  // the divisions below from dividing by zero.
                  if(xNumerator == 0) {
                     xNumerator = 96;
                  }

                  if(yNumerator == 0) {
                     yNumerator = 96;
                  }

                  if(xDenominator == 0) {
                     xDenominator = 1;
                  }

                  if(yDenominator == 0) {
                     yDenominator = 1;
                  }

                  // The quotient is an integer division taken before the 2.54 scale and rounding;
                  // e.g. 118/1 with a unit other than 2 gives (int)(118 * 2.54 + 0.5) = 300.
                  if(resolutionUnit == 2) {
                     this.header.resolutionX = xNumerator / xDenominator;
                     this.header.resolutionY = yNumerator / yDenominator;
                  } else {
                     this.header.resolutionX = (int)(xNumerator / xDenominator * 2.54D + 0.5D);
                     this.header.resolutionY = (int)(yNumerator / yDenominator * 2.54D + 0.5D);
                  }

                  // Rows are padded to whole bytes: width 10 needs (10 + 7) >> 3 = 2 bytes at 1
                  // bit, (10 + 1) >> 1 = 5 at 4 bits, 10 at 8 bits and 30 at 24 bits.
                  switch(this.bitsPerSample) {
                     case 1:
                        this.header.bytesPerRow = this.width + 7 >> 3;
                        break;
                     case 4:
                        this.header.bytesPerRow = this.width + 1 >> 1;
                        break;
                     case 8:
                        this.header.bytesPerRow = this.width;
                        break;
                     case 24:
                        this.header.bytesPerRow = this.width * 3;
                  }

                  // A single strip without byte counts runs to the end of the data
                  if(stripByteCountsField == null) {
                     if(this.stripCount != 1) {
                        throw new DecodeException(-7006);
                     }

                     if(stripOffsetsField == null) {
                        throw new DecodeException("NGIM_ERR_IFD_STROFF");
                     }

                     // The synthetic count runs from the strip offset to the end of the source,
                     // e.g. capacity 10000 and offset 200 give 9800; it keeps the offsets' type
                     // and has a null values array.
                     stripByteCountsField = new TiffField();
                     stripByteCountsField.tag = 279;
                     stripByteCountsField.type = stripOffsetsField.type;
                     stripByteCountsField.count = 1;
                     stripByteCountsField.valueOffset = this.source.getCapacity() - stripOffsetsField.valueOffset;
                     stripByteCountsField.values = null;
                  }

                  // Only the low three T4Options bits are accepted. Bit 0 switches compression to
                  // 8, which readImage sends to FaxDecoder.decodeImage instead of
                  // decodeRowsWithEol.
                  if(t4OptionsField != null && this.compression == 3) {
                     int t4Options = t4OptionsField.valueOffset;
                     if((t4Options & -8) > 0) {
                        throw new DecodeException("NGIM_ERR_NOT_DEF");
                     }

                     if((t4Options & 1) > 0) {
                        this.compression = 8;
                        this.header.compression = this.compression;
                     }

                     boolean uncompressedMode = (t4Options & 2) > 0;
                     boolean fillBits = (t4Options & 4) > 0;
                  }

                  // FillOrder 2 is allowed only for 1-bit data and values above 2 are rejected;
                  // the static field is written in both branches, so a previous image's value
                  // never carries over.
                  if(fillOrderField != null) {
                     fillOrder = fillOrderField.valueOffset;
                     if(fillOrder == 2 && this.bitsPerSample != 1 || fillOrder > 2) {
                        throw new DecodeException("NGIM_ERR_IFD_FillOrder");
                     }
                  } else {
                     fillOrder = 1;
                  }

                  // A missing PhotometricInterpretation tag means 0, and the static field is
                  // rewritten for every image.
                  if(photometricField != null) {
                     photometric = photometricField.valueOffset;
                  } else {
                     photometric = 0;
                  }

                  if(this.bitsPerSample == 24 && photometric == 6) {
                     int subsamplingHigh;
                     int subsamplingWord;
                     if(ycbcrSubsamplingField != null) {
                        subsamplingHigh = ycbcrSubsamplingField.valueOffset >>> 16;
                        subsamplingWord = ycbcrSubsamplingField.valueOffset;
                     } else {
                        subsamplingHigh = 1;
                        subsamplingWord = 1;
                     }
                  }

                  int orientation;
                  if(orientationField != null) {
                     orientation = orientationField.valueOffset;
                  } else {
                     orientation = 1;
                  }

                  if(halftoneHintsField != null) {
                     int halftoneHints = halftoneHintsField.valueOffset;
                     int halftoneHintsHigh = halftoneHintsField.valueOffset >>> 16;
                  }

                  // Overrides the constructor's default of 1; the value reaches only the LZW
                  // decoder.
                  if(predictorField != null) {
                     this.predictor = predictorField.valueOffset;
                  }

                  // RowsPerStrip outside 1..height is clamped to the height; with several strips
                  // rowsPerStripField is non-null, as the strip check above required.
                  if(this.stripCount == 1) {
                     if(rowsPerStripField == null) {
                        this.rowsPerStrip = this.height;
                     } else {
                        this.rowsPerStrip = rowsPerStripField.valueOffset;
                        if(this.rowsPerStrip <= 0 || this.rowsPerStrip > this.height) {
                           this.rowsPerStrip = this.height;
                        }
                     }
                  } else {
                     this.rowsPerStrip = rowsPerStripField.valueOffset;
                     if(this.rowsPerStrip <= 0 || this.rowsPerStrip > this.height) {
                        this.rowsPerStrip = this.height;
                     }
                  }

                  // A single strip keeps its offset and byte count inline in valueOffset; several
                  // strips use the values arrays, which must each hold at least stripCount
                  // entries.
                  this.stripOffsets = new int[this.stripCount];
                  this.stripByteCounts = new int[this.stripCount];
                  if(this.stripCount == 1) {
                     this.stripOffsets[0] = stripOffsetsField.valueOffset;
                     if(stripByteCountsField == null) {
                        this.stripByteCounts[0] = this.source.getCapacity() - this.stripOffsets[0];
                     } else {
                        this.stripByteCounts[0] = stripByteCountsField.valueOffset;
                     }
                  } else {
                     this.stripOffsets = (int[])stripOffsetsField.values;
                     this.stripByteCounts = (int[])stripByteCountsField.values;
                     if(this.stripOffsets == null || this.stripByteCounts == null || this.stripOffsets.length < this.stripCount || this.stripByteCounts.length < this.stripCount) {
                        throw new DecodeException(-7006);
                     }
                  }

                  int paletteSize;
                  // 24-bit data with a PhotometricInterpretation tag must use photometric 2; RGB
                  // or any 24-bit image then gets a packed 0xFF0000/0xFF00/0xFF DirectColorModel
                  // and no palette.
                  if(this.bitsPerSample == 24 && photometric != 2 && photometricField != null) {
                     throw new DecodeException("NGIM_ERR_IFD_PALETTE");
                  }
                  if(photometric == 2 || this.bitsPerSample == 24) {
                     paletteSize = 0;
                     this.header.colorModel = new DirectColorModel(24, 16711680, '\uff00', 255);
                     this.header.flags = ImageConstants.RGB;
                  } else {
                     // The palette starts at 1 << bitsPerSample entries (2, 16 or 256); a ColorMap
                     // resizes it to count / 3 entries, which may exceed neither that size nor the
                     // map's length.
                     paletteSize = 1 << this.bitsPerSample;
                     byte[] reds = new byte[paletteSize];
                     if(colorMapField != null) {
                        colorMap = (int[])colorMapField.values;
                        paletteSize = colorMapField.count / 3;
                        if(colorMap == null || paletteSize < 0 || paletteSize > reds.length || colorMap.length < paletteSize * 3) {
                           throw new DecodeException("NGIM_ERR_IFD_PALETTE");
                        }
                     }

                     int mapIndex;
                     if(this.bitsPerSample == 1) {
                        // Fax-coded bilevel data flips photometric 0 and 1, which inverts the
                        // two-entry palette chosen below for those codings.
                        if(this.compression == 4 || this.compression == 3 || this.compression == 8 || this.compression == 2) {
                           photometric = 1 - photometric;
                        }

                        if(colorMapField != null) {
                           greens = new byte[paletteSize];
                           blues = new byte[paletteSize];
                           mapIndex = 0;

                           // The color map holds all red, then all green, then all blue 16-bit values
                           for(int entry = 0; entry < paletteSize; ++entry) {
                              // Each 16-bit map entry keeps only its high byte, e.g. 0xABCD
                              // becomes 0xAB.
                              reds[entry] = (byte)((colorMap[mapIndex++] & '\uff00') >> 8);
                           }

                           for(int entry = 0; entry < paletteSize; ++entry) {
                              greens[entry] = (byte)((colorMap[mapIndex++] & '\uff00') >> 8);
                           }

                           for(int entry = 0; entry < paletteSize; ++entry) {
                              blues[entry] = (byte)((colorMap[mapIndex++] & '\uff00') >> 8);
                           }

                           this.header.flags = ImageConstants.BILEVEL_PALETTE;
                        } else {
                           // Without a color map, photometric 1 maps value 0 to black and 1 to
                           // white and photometric 0 the reverse; other values leave both entries
                           // zero. One array serves all three channels.
                           if(photometric == 1) {
                              reds[0] = 0;
                              reds[1] = -1;
                           } else if(photometric == 0) {
                              reds[0] = -1;
                              reds[1] = 0;
                           }

                           greens = reds;
                           blues = reds;
                           this.header.flags = ImageConstants.BILEVEL;
                        }
                     } else if(this.bitsPerSample == 4 || this.bitsPerSample == 8) {
                        // Photometric 3 requires a ColorMap read in the same red, green, blue
                        // order; otherwise only 1 and 0 are allowed, taking gray ramps from
                        // BitExpandTables and the inverted tables for 0.
                        if(photometric == 3) {
                           if(colorMapField == null) {
                              throw new DecodeException("NGIM_ERR_IFD_PALETTE");
                           }

                           if(this.bitsPerSample == 4) {
                              this.header.flags = ImageConstants.PALETTE_4BIT;
                           } else {
                              this.header.flags = ImageConstants.PALETTE_8BIT;
                           }

                           greens = new byte[paletteSize];
                           blues = new byte[paletteSize];
                           mapIndex = 0;

                           for(int entry = 0; entry < paletteSize; ++entry) {
                              reds[entry] = (byte)((colorMap[mapIndex++] & '\uff00') >> 8);
                           }

                           for(int entry = 0; entry < paletteSize; ++entry) {
                              greens[entry] = (byte)((colorMap[mapIndex++] & '\uff00') >> 8);
                           }

                           for(int entry = 0; entry < paletteSize; ++entry) {
                              blues[entry] = (byte)((colorMap[mapIndex++] & '\uff00') >> 8);
                           }
                        } else {
                           if(photometric == 1) {
                              if(this.bitsPerSample == 4) {
                                 for(int entry = 0; entry < paletteSize; ++entry) {
                                    reds[entry] = (byte)(BitExpandTables.grayRamp4[entry] & 255);
                                 }

                                 this.header.flags = ImageConstants.GRAY_4BIT;
                              } else {
                                 for(int entry = 0; entry < paletteSize; ++entry) {
                                    reds[entry] = (byte)(BitExpandTables.grayRamp[entry] & 255);
                                 }

                                 this.header.flags = ImageConstants.GRAY_8BIT;
                              }
                           } else {
                              if(photometric != 0) {
                                 throw new DecodeException("NGIM_ERR_IFD_PALETTE");
                              }

                              if(this.bitsPerSample == 4) {
                                 for(int entry = 0; entry < paletteSize; ++entry) {
                                    reds[entry] = (byte)(BitExpandTables.invertedGrayRamp4[entry] & 255);
                                 }

                                 this.header.flags = ImageConstants.GRAY_4BIT;
                              } else {
                                 for(int entry = 0; entry < paletteSize; ++entry) {
                                    reds[entry] = (byte)(BitExpandTables.invertedGrayRamp[entry] & 255);
                                 }

                                 this.header.flags = ImageConstants.GRAY_8BIT;
                              }
                           }

                           greens = reds;
                           blues = reds;
                        }
                     }

                     // bitsPerSample becomes the pixel size of the IndexColorModel, which gets
                     // paletteSize entries; gray and black/white palettes share one array across
                     // channels.
                     this.header.colorModel = new IndexColorModel(this.bitsPerSample, paletteSize, reds, greens, blues);
                     this.header.paletteSize = paletteSize;
                     this.header.formatName = "Tif/Tiff";
                  }
               }
            } else {
               throw new DecodeException("NGIM_ERR_IFD_COMP");
            }
         } else {
            throw new DecodeException("NGIM_ERR_IFD_DIMRES");
         }
      } catch(DecodeException e) {
         e.report();
         throw e;
      }
   }

   /**
    * Delivers the image strip by strip: uncompressed rows are gathered into a band of the
    * inherited stripHeight rows and passed to update whenever it fills, while compressed strips go
    * to a decoder built for the compression code with this object as owner. Failures are caught,
    * not rethrown, and set AnnotationConfig.unsupportedTiffVariant.
    */
   public final void readImage() throws Exception, Error {
      try {
         byte[] rowBuffer = null;
         byte[] pixelBuffer = null;
         Observable decoder = null;
         this.sendHints(14);
         switch(this.compression) {
            case 1:
               // Holds one band of stripHeight rows; with extra samples the raw band is first read
               // into pixelBuffer, sized for every sample of each pixel.
               rowBuffer = new byte[this.header.bytesPerRow * this.stripHeight];
               if(this.extraSamples > 0) {
                  pixelBuffer = new byte[(3 + this.extraSamples) * this.width * this.stripHeight];
               }
               break;
            case 2:
            case 3:
            case 4:
            case 8:
               // One FaxDecoder serves codes 2, 3, 4 and 8 and lives across all strips; the LZW
               // decoder is given extraSamples only when there are some.
               decoder = new FaxDecoder(this, this.header.bytesPerRow, this.stripHeight, this.header.height, fillOrder, this.compression);
               break;
            case 5:
               if(this.extraSamples > 0) {
                  decoder = new TiffLzwDecoder(this, this.bitsPerSample, this.header.bytesPerRow, this.stripHeight, this.header.height, this.predictor, fillOrder, this.extraSamples);
               } else {
                  decoder = new TiffLzwDecoder(this, this.bitsPerSample, this.header.bytesPerRow, this.stripHeight, this.header.height, this.predictor, fillOrder);
               }
               break;
            case 32773:
               decoder = new RowDecoder(this, this.bitsPerSample, this.stripHeight, this.header.bytesPerRow, this.header.height, fillOrder);
         }

         int rowOffset = 0;
         int pixelOffset = 0;
         int rowsFilled = 0;

         // aborted is checked before each strip, so an abort takes effect at the next strip
         // boundary.
         for(int strip = 0; strip < this.stripCount; ++strip) {
            if(this.aborted) {
               throw new Exception("Production aborted");
            }

            // Each strip is read from its own offset; the uncompressed case takes its row count
            // from stripLayout, while the decoders are given the strip's byte count.
            this.source.seek(this.stripOffsets[strip]);
            int rowsLeft;
            switch(this.compression) {
               case 1:
                  rowsLeft = this.stripLayout[(strip << 1) + 1];

                  while(rowsLeft > 0) {
                     int rowsRead;
                     // Reads no more rows than the band has room for, so one strip can finish one
                     // band and start the next; e.g. band 16 with 10 rows filled and a 30-row
                     // strip reads 6, then 16, then 8.
                     if(this.stripHeight - rowsFilled >= rowsLeft) {
                        rowsRead = rowsLeft;
                     } else {
                        rowsRead = this.stripHeight - rowsFilled;
                     }

                     if(this.extraSamples > 0) {
                        this.source.read(pixelBuffer, pixelOffset, this.width * (3 + this.extraSamples) * rowsRead);
                        pixelOffset += this.width * (3 + this.extraSamples) * rowsRead;
                        // The copy advances by 3 + extraSamples per pixel over the whole band
                        // buffer, e.g. with one extra sample it copies bytes 0 to 2 and skips byte
                        // 3 of each pixel.
                        int out = 0;

                        // Keep only the three color samples of each pixel
                        for(int in = 0; in < this.width * (3 + this.extraSamples) * this.stripHeight; in += 3 + this.extraSamples) {
                           rowBuffer[out++] = pixelBuffer[in];
                           rowBuffer[out++] = pixelBuffer[in + 1];
                           rowBuffer[out++] = pixelBuffer[in + 2];
                        }
                     } else {
                        this.source.read(rowBuffer, rowOffset, this.header.bytesPerRow * rowsRead);
                        rowOffset += this.header.bytesPerRow * rowsRead;
                     }

                     rowsFilled += rowsRead;
                     rowsLeft -= rowsRead;
                     // A full band is delivered and all offsets reset, so the next rows start the
                     // buffers from the beginning.
                     if(rowsFilled == this.stripHeight) {
                        this.update(null, rowBuffer);
                        rowsFilled = 0;
                        rowOffset = 0;
                        pixelOffset = 0;
                     }
                  }
                  break;
               // Codes 2, 3 and 4 pass the strip's byte count, a width and the row count from
               // stripLayout; code 8 passes byte count and width, and codes 5 and 32773 only the
               // byte count.
               case 2:
                  ((FaxDecoder)decoder).decodeRows(this.source, this.stripByteCounts[strip], this.header.width, this.stripLayout[(strip << 1) + 1]);
                  break;
               case 3:
                  ((FaxDecoder)decoder).decodeRowsWithEol(this.source, this.stripByteCounts[strip], this.header.width, this.stripLayout[(strip << 1) + 1]);
                  break;
               case 4:
                  ((FaxDecoder)decoder).decodeTwoDimensional(this.source, this.stripByteCounts[strip], this.width, this.stripLayout[(strip << 1) + 1]);
                  break;
               case 5:
                  ((TiffLzwDecoder)decoder).decode(this.source, this.stripByteCounts[strip]);
                  break;
               case 8:
                  ((FaxDecoder)decoder).decodeImage(this.source, this.stripByteCounts[strip], this.width);
                  break;
               case 32773:
                  ((RowDecoder)decoder).decodeRows(this.source, this.stripByteCounts[strip]);
            }
         }

         // A partly filled band, e.g. the last 4 rows of a 100-row image read in 16-row bands, is
         // delivered here; only the uncompressed path leaves rowsFilled above zero.
         if(rowsFilled != 0) {
            this.update(null, rowBuffer);
            rowBuffer = null;
            pixelBuffer = null;
            System.runFinalization();
            System.gc();
         }
      } catch(ArrayIndexOutOfBoundsException e) {
         // Index errors mark the image as an unsupported variant even when decoding was aborted,
         // and the method then returns normally.
         AnnotationConfig.unsupportedTiffVariant = true;
      } catch(Exception e) {
         // An aborted decode was already reported to the consumer as aborted.
         if(!this.aborted)
            AnnotationConfig.unsupportedTiffVariant = true;
      }

   }

   /**
    * The image needs (height - 1) / rowsPerStrip + 1 strips, the ceiling of height / rowsPerStrip,
    * and that may not exceed stripCount; capping stripCount keeps stripCount * 2 from overflowing.
    */
   private final void computeStrips() throws Exception, Error {
      int firstRow = 0;
      int index = 0;
      if(this.rowsPerStrip <= 0 || this.height <= 0 || this.stripCount <= 0 || this.stripCount > Integer.MAX_VALUE / 2 || (this.height - 1) / this.rowsPerStrip + 1 > this.stripCount) {
         throw new DecodeException(-7006);
      }

      // Pairs of (first row, row count) for each strip
      this.stripLayout = new int[this.stripCount * 2];
      // e.g. height 100 and rowsPerStrip 30 give pairs (0,30), (30,30), (60,30) and (90,10); pairs
      // for strips beyond those needed stay 0 and deliver no uncompressed rows.
      int remainder = this.height % this.rowsPerStrip;
      int fullStrips = this.height / this.rowsPerStrip;

      for(int strip = 0; strip < fullStrips; ++strip) {
         index = strip << 1;
         this.stripLayout[index] = firstRow;
         this.stripLayout[index + 1] = this.rowsPerStrip;
         firstRow += this.stripLayout[index + 1];
      }

      // index still points at the last full strip's pair, so adding 2 moves to the next; at least
      // one full strip exists because parseTags keeps rowsPerStrip at or below the height.
      if(remainder != 0) {
         index += 2;
         this.stripLayout[index] = firstRow;
         this.stripLayout[index + 1] = remainder;
      }

   }
}
