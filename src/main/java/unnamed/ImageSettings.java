/*
 * Holds per-image sample settings on top of DecoderOptions; both constructors pass 1 to the
 * superclass, samples per pixel defaults to 1 and valid starts true.
 */
package unnamed;

public class ImageSettings extends DecoderOptions {
   private int samplesPerPixel = 1;
   private int planeIndex;
   private boolean valid = true;

   public ImageSettings() {
      super(1);
   }

   public ImageSettings(int samplesPerPixel) {
      super(1);
      this.samplesPerPixel = samplesPerPixel;
   }

   public final int getSamplesPerPixel() {
      return this.samplesPerPixel;
   }

   public final boolean isValid() {
      return this.valid;
   }

   public final int getPlaneIndex() {
      return this.planeIndex;
   }
}
