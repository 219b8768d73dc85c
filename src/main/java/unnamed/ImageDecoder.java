package unnamed;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * ImageDecoder is an abstract class which provides interface and common
 * functionality for all simple image decoders. 
 * It extends Observable and implements the ImageProducer and Observer interfaces.
 */
public abstract class ImageDecoder extends Observable 
    implements ImageProducer, Observer {

    // Properties sent to the consumer
    protected Hashtable properties;

    // The source for the decoder
    public GrowableInputStream source;

    // Consumer(s) of the decoder output
    protected Vector consumers;
    /**
     * Target of every pixel and property call; null until startProduction, so sendHints and
     * sendProperties must only run after it.
     */
    protected ImageConsumer consumer;

    // Amount of decoding completed (0.0 = not started to 1.0 = finished)
    protected float progress;

    // Has image info been sent to the consumer yet?
    protected boolean propertiesSent;

    // The info from the header of the image
    protected ImageConstants header;
    protected int pixelMode;

    // Number of rows finished decoding
    protected int rowsDone;

    // Buffers, temporary storage before setting pixels in consumers.
    private byte byteBuffer[];
    private int intBuffer[];

    // The depth (in rows) that the decoder decodes at in strips.
    protected int stripHeight;

    // Has decoding been aborted or terminated.
    protected boolean aborted = false;

    // Observers on the producing decoder
    protected Vector observers;
    

    // Current Object to be sent to setPixels()
    public Object currentData;

    /**
     * Creates a decoder for the given source.
     * @param pixelFormat supplies the pixel mode and the strip height
     * @param source
     */
    public ImageDecoder(GridCell pixelFormat, GrowableInputStream source) {
        this.source = source;
        consumers = new Vector(1, 1);
        observers = new Vector(1, 1);
        properties = new Hashtable(1);
        header = new ImageConstants();

        // pixelMode selects the conversion in sendIntPixels and sendBytePixels; a stripHeight of 0
        // is replaced by the full image height in sendProperties.
        pixelMode = pixelFormat.getColumn();	
        stripHeight = pixelFormat.getSpan(); 

    }
  

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    public void finalize() throws Throwable {

        consumers = null;
        observers = null;
        consumer = null;
        properties = null;
        header = null;
        source = null;
        byteBuffer = null;
        intBuffer = null;

    }

    /**
     * decodeImage is the main decoding function which will load the image in 
     * the image format specified
     *  
     * Each ImageDecoder class should implement a version of this method, 
     * however their main process and format requirements may be very different
     */
    public abstract void decodeImage() throws DecodeException,Exception,Error;
 
    public abstract int decodeRow(int y) throws DecodeException,IOException;

    /** First Step: Decoder start. **/
    public final void startProduction(ImageConsumer consumer) throws Error {

        // Verifying/Adding consumer to decoder: 
        if (!isConsumer(consumer)) {
            addConsumer(consumer);
        }
        
        try {
        	
            // Set before decoding starts, because sendProperties, sendHints and update all write
            // to this field. Only this consumer receives data, not every entry in consumers.
            this.consumer = consumer;
            // Reset so that a repeated startProduction decodes again from row 0 with fresh
            // progress.
            aborted = false;
            rowsDone = 0;
            progress = 0;
            decodeImage();
            // Sent only when decodeImage returns normally and no strip was aborted in update;
            // every other failure path reports IMAGEERROR instead.
            if (!aborted) {
                consumer.imageComplete(ImageConsumer.STATICIMAGEDONE);
            }
        } catch (DecodeException decodeEx) {
            aborted = true;
            if (this.consumer != null) {
                this.consumer.imageComplete(ImageConsumer.IMAGEERROR);
            }
        } catch (Exception e) {
            aborted = true;
            if (this.consumer != null) {
                this.consumer.imageComplete(ImageConsumer.IMAGEERROR);
            }
        } catch (Error formatEx) {
            aborted = true;
            if (this.consumer != null) {
                this.consumer.imageComplete(ImageConsumer.IMAGEERROR);
            }

            /*
             * Rethrow errors up, as this is a serious problem.
             */
            throw formatEx;
        }

    }

    /**
     * Resending is not supported, so nothing is done here.
     */
    public final void requestTopDownLeftRightResend(ImageConsumer consumer) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.image.ImageProducer#removeConsumer(java.awt.image.ImageConsumer)
     */
    public final void removeConsumer(ImageConsumer consumer) {
        consumers.removeElement(consumer);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.image.ImageProducer#isConsumer(java.awt.image.ImageConsumer)
     */
    public final boolean isConsumer(ImageConsumer consumer) {
        return consumers.contains(consumer);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.image.ImageProducer#addConsumer(java.awt.image.ImageConsumer)
     */
    public final void addConsumer(ImageConsumer consumer) {
        // Duplicates are ignored, so repeated startProduction calls with the same consumer do not
        // grow the list.
        if (!consumers.contains(consumer)) {
            consumers.addElement(consumer);
        }
    }

    /**
     * Special hints on optimal decoding of the image.
     */
    protected final void sendHints(int hints) {
        consumer.setHints(hints);
    }

    /**
     * Send the given Image Properties to the Consumers.
     */
    protected final void sendProperties() throws Error {

        // If header is NULL, nothing to do
        if (header == null) {
            return;
        }
        try {
            properties.put("Properties", header);
            consumer.setDimensions(header.width, header.height);
            consumer.setColorModel(header.colorModel);
            consumer.setProperties(properties);

            // A zero strip height means the whole image is one strip; this needs header.height, so
            // it can only be resolved once the header is read.
            if (stripHeight == 0) {
                stripHeight = header.height;
            }
            // Left false if any consumer call above throws.
            propertiesSent = true;

        } catch (OutOfMemoryError outOfMemErr) {
            // Invoke the garbage collector and rethrow the error
            System.runFinalization();
            System.gc();
            throw outOfMemErr;
        }
    }

    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    public final void update(Observable obs, Object data) {
       
        // Return if aborted, ie. Should only happen if Observer 
        // ignores decoding error and continues.
        if (aborted) {
            // Once aborted, later strips are ignored, so the consumer gets no pixels after its
            // abort notice.
            return;
        }

        try {

            // Save data for further use.
            currentData = data;
            int depth = 0;
            // If remaining part of the image is not more than stripHeight 
            // then depth = remaining height
            if ((rowsDone + stripHeight) < header.height) {
                depth = stripHeight;
            } else {
                depth = header.height - rowsDone;
            }
            
            /*
             * Pixel data is sent only if it is 
             * modeled as a byte array or an integer array, 
             * as these are the two formats accepted by ImageConsumer.
             */
            if (data instanceof byte[]) {
                // Any other object sends no pixels and leaves rowsDone unchanged, but observers
                // are still notified.
                sendBytePixels((byte[]) data, depth);
            } else if (data instanceof int[]) {
                sendIntPixels((int[]) data, depth);
            }

            // Update progress 
            progress = ((float) rowsDone / (float) header.height);
            // Whole percent, truncated: 48 of 100 rows gives 48, 99 of 100 gives 99.
            int percent = ((int) (100 * progress));
            notifyObservers(new Integer(percent));

        } catch (DecodeException decxpt) {
            // Strip failures report IMAGEABORTED, not IMAGEERROR, and set aborted so later updates
            // return early.
            consumer.imageComplete(ImageConsumer.IMAGEABORTED);
            aborted = true;
        } catch (Exception e) {
            consumer.imageComplete(ImageConsumer.IMAGEABORTED);
            aborted = true;
        }

        // Clears only the parameter; currentData still refers to the same object.
        data = null;
    }

    /**
     * Send PixelData to consumers.
     * Used by Decoders with Integer DataType.
     */
    protected final void sendIntPixels(int[] pixels, int depth)throws DecodeException,Exception {
        // Verify that array is compatible
        if ((header.flags & ImageConstants.INT_PIXELS) == 0) {
            // Int data is accepted only when the header declares INT_PIXELS.
            throw new DecodeException("INVALID DECODEASTYPE");
        }

        switch (pixelMode) {
        case 0:
        case 128:
        	consumer.setPixels(0, rowsDone, header.width, depth,
                    header.colorModel, pixels, 0, header.width);
            break;

        case 2:
        case 4:
            // Convert to three bytes per pixel
            if ((byteBuffer == null) ||
                        (byteBuffer.length < (3 * header.width * depth))) {
                byteBuffer = null;
                byteBuffer = new byte[3 * header.width * depth];
            }
            if (pixelMode == 2) {
                PixelPacker.argbToBgr(pixels, 0, byteBuffer, 0,
                                        header.width * depth);
            } else {
                PixelPacker.argbToRgb(pixels, 0, byteBuffer, 0,
                                        header.width * depth);
            }
            // Three bytes per pixel, so each row spans width * 3 entries.
            consumer.setPixels(0, rowsDone, header.width, depth,
                    header.colorModel, byteBuffer, 0, header.width * 3);
            break;

        default:
            throw new DecodeException("DECODEAS_TYPE.. not Supported");
        }
        // Reached only after setPixels succeeds; a thrown exception leaves rowsDone unchanged.
        rowsDone += depth;
    }

    /**
     * Send PixelData to consumers.
     * Used by Decoders with ByteData Type.
     */
    protected final void sendBytePixels(byte[] pixels, int depth)
         throws DecodeException,Exception {

        switch (pixelMode) {
        
        case 0:
            // Flags are tested in this order, so the lowest set bit decides. For packed 1-bit
            // rows, width 10 gives a scansize of 2 bytes.
            if ((header.flags & 1) > 0) {
                consumer.setPixels(0, rowsDone, header.width, depth, 
                        header.colorModel, pixels, 0,(header.width + 7) >> 3);                
            } else if ((header.flags & 4) > 0) {
                // Two pixels per byte, so width 5 gives a scansize of 3 bytes.
                consumer.setPixels(0, rowsDone, header.width, depth, 
                        header.colorModel, pixels, 0,(header.width + 1) >> 1);        
            } else if ((header.flags & 8) > 0) {
                consumer.setPixels(0, rowsDone, header.width, depth, 
                        header.colorModel, pixels, 0,header.width);                
            } else if ((header.flags & 0x10) > 0) {
                throw new DecodeException("PIXELDEPTH_NOT_SUPPORTED");
            } else {

                if ((intBuffer == null) 
                        || (intBuffer.length < (header.width * depth))) {
                    intBuffer = null;
                    intBuffer = new int[header.width * depth];
                }
                // The whole flags value must equal the layout constant; containing it as one bit
                // among others is not enough.
                if (header.flags == ImageConstants.directBase) {
                    PixelPacker.bgrToArgb(pixels, 0, 
                        intBuffer, 0, header.width * depth);
                } else if (header.flags == ImageConstants.RGB) {
                    PixelPacker.rgbToArgb(pixels, 0, 
                        intBuffer, 0, header.width * depth);
                }

                consumer.setPixels(0, rowsDone, header.width, depth, 
                        header.colorModel, intBuffer, 0, header.width);
            }
            break;

        case 128:
            // The extra bytes leave room for expanding the last byte of a row
            if ((byteBuffer == null) 
                    || (byteBuffer.length < (header.width * depth))) {
                byteBuffer = null;
                byteBuffer = new byte[(header.width * depth) + 8];
            }
            if ((header.flags & 1) > 0) {
                // Expand each packed 1-bit byte into eight bytes
                int j = 0;
                int row = 0;
                int dest = 0;
                int idx = 0;
                // Each source byte expands to eight output bytes. Masking with 0xff keeps idx in
                // 0..2040, and the shift by 3 steps over 8-byte table entries.
                for (row = 0; row < depth; row++) {
                    for (j = 0; j < header.bytesPerRow; j++) {
                        idx = ((int) (pixels[(row * header.bytesPerRow) 
                                               + j]) & 0xff) << 3;
                        System.arraycopy(BitExpandTables.oneBitExpansion, idx, byteBuffer, 
                            dest, 8);
                        dest += 8;

                    }
                    // Each output row restarts at row * width, so pad pixels from the last byte
                    // are overwritten. For example, width 10 with bytesPerRow 2 writes 16 bytes,
                    // and the next row starts at 10.
                    dest = header.width * (row + 1);
                }
                consumer.setPixels(0, rowsDone, header.width, depth, 
                        header.colorModel, byteBuffer, 0, header.width);
            } else if ((header.flags & 4) > 0) {
                // Expand each packed 4-bit byte into two bytes
                int j = 0;
                int row = 0;
                int dest = 0;
                int idx = 0;

                for (row = 0; row < depth; row++) {
                    for (j = 0; j < header.bytesPerRow; j++) {

                        // The shift by 1 steps over 2-byte table entries; the row restart below
                        // drops an odd trailing pixel.
                        idx = ((int) (pixels[(row * header.bytesPerRow) 
                                             + j]) & 0xff) << 1;
                        System.arraycopy(BitExpandTables.fourBitExpansion, idx, byteBuffer, 
                                dest, 2);
                        dest += 2;

                    }
                    dest = header.width * (row + 1);
                }
                consumer.setPixels(0, rowsDone, header.width, depth, 
                    header.colorModel, byteBuffer, 0, header.width);
            } else if ((header.flags & 8) > 0) {
                // Already one byte per pixel; a scansize of bytesPerRow skips any row padding.
                consumer.setPixels(0, rowsDone, header.width, depth, 
                        header.colorModel, pixels, 0, header.bytesPerRow);
            } else {
                if ((intBuffer == null) 
                        || (intBuffer.length < (header.width * depth))) {
                    intBuffer = null;
                    intBuffer = new int[header.width * depth];
                }
                if (header.flags == ImageConstants.directBase) {
                    PixelPacker.bgrToArgb(pixels, 0, intBuffer, 0, 
                        header.width * depth);
                } else if (header.flags == ImageConstants.RGB) {
                    PixelPacker.rgbToArgb(pixels, 0, intBuffer, 0, 
                        header.width * depth);
                }
                consumer.setPixels(0, 
                    rowsDone, header.width, depth, header.colorModel, 
                    intBuffer, 0, header.width);
            }

            break;

        default:
            // Other modes send nothing, yet rowsDone still advances below.
            break;
        }

        rowsDone += depth;
    }

    /**
     * getHeader returns the ImageConstants
     */
    public final ImageConstants getHeader() {
        return header;
    }

    /**
     * Observer methods.
     */
    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observable#addObserver(java.util.Observer)
     */
    public final synchronized void addObserver(Observer observer) {
        // Duplicates are ignored, so an observer is updated at most once per notification.
        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observable#countObservers()
     */
    public final synchronized int countObservers() {
        return observers.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observable#deleteObserver(java.util.Observer)
     */
    public final synchronized void deleteObserver(Observer observer) {
        if (observers.contains(observer)) {
            observers.removeElement(observer);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Observable#notifyObservers(java.lang.Object)
     */
    public final void notifyObservers(Object arg) {
        // Calls every registered observer on each call. Registrations go to the observers vector,
        // not Observable's own list, and Observable's changed flag is not checked.
        for (Enumeration e = observers.elements(); e.hasMoreElements();) {
            ((Observer) e.nextElement()).update(this, arg);
        }
    }

}
