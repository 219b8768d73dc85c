/*
 * Performs the lossy core of JPEG-style encoding for 8x8 sample blocks: a fast separable forward
 * DCT followed by quantization against luminance and chrominance tables scaled by quality. The
 * constructor builds both tables once; quantize then picks the matching reciprocal table by index,
 * 0 for luminance and 1 for chrominance. forwardDct leaves its coefficients unnormalized, and the
 * reciprocal tables fold that normalization in, so its result should go through quantize rather
 * than be used directly.
 */
package unnamed;

class DctQuantizer {
    int blockSize = 8;

    int quality = 80;

    /**
     * Index 0 holds the luminance table and index 1 the chrominance table; they are typed Object,
     * so readers cast back to int[] or double[].
     */
    Object quantTables[] = new Object[2];

    Object reciprocalTables[] = new Object[2];

    int[] lumaQuant = new int[blockSize * blockSize];

    double[] lumaRecip = new double[blockSize * blockSize];

    int[] chromaQuant = new int[blockSize * blockSize];

    double[] chromaRecip = new double[blockSize * blockSize];

    public DctQuantizer(int quality) {
        initTables(quality);
    }

    private final void initTables(int quality) {
        double sqrt2 = 1.0;
        double rt2 = 1.387039845;
        double rt3 = 1.306562965;
        double rt4 = 1.175875602;
        double rt5 = 1.0;
        double rt6 = 0.785694958;
        double rt7 = 0.5411961;
        double rt8 = 0.275899379;
        // There is one factor per row or column index of the DCT output. Each reciprocal entry
        // divides by its row factor, its column factor and 8, which removes the scaling that
        // forwardDct leaves in its coefficients.
        double[] aanscalefactor = {
                sqrt2, rt2, rt3, rt4, rt5, rt6, rt7, rt8
        };

        int _q = quality;

        // Quality is clamped to 1..100 and mapped to a percentage: below 50 it becomes 5000 / q,
        // otherwise 200 - 2q. So 10 gives 500, 50 gives 100 (tables unchanged), 80 gives 40 and
        // 100 gives 0.
        if (_q <= 0)
            _q = 1;
        if (_q > 100)
            _q = 100;
        if (_q < 50)
            _q = 5000 / _q;
        else
            _q = 200 - _q * 2;

        // init luma quant tbl

        lumaQuant[0] = 16;
        lumaQuant[1] = 11;
        lumaQuant[2] = 10;
        lumaQuant[3] = 16;
        lumaQuant[4] = 24;
        lumaQuant[5] = 40;
        lumaQuant[6] = 51;
        lumaQuant[7] = 61;

        lumaQuant[8] = 12;
        lumaQuant[9] = 12;
        lumaQuant[10] = 14;
        lumaQuant[11] = 19;
        lumaQuant[12] = 26;
        lumaQuant[13] = 58;
        lumaQuant[14] = 60;
        lumaQuant[15] = 55;

        lumaQuant[16] = 14;
        lumaQuant[17] = 13;
        lumaQuant[18] = 16;
        lumaQuant[19] = 24;
        lumaQuant[20] = 40;
        lumaQuant[21] = 57;
        lumaQuant[22] = 69;
        lumaQuant[23] = 56;

        lumaQuant[24] = 14;
        lumaQuant[25] = 17;
        lumaQuant[26] = 22;
        lumaQuant[27] = 29;
        lumaQuant[28] = 51;
        lumaQuant[29] = 87;
        lumaQuant[30] = 80;
        lumaQuant[31] = 62;

        lumaQuant[32] = 18;
        lumaQuant[33] = 22;
        lumaQuant[34] = 37;
        lumaQuant[35] = 56;
        lumaQuant[36] = 68;
        lumaQuant[37] = 109;
        lumaQuant[38] = 103;
        lumaQuant[39] = 77;

        lumaQuant[40] = 24;
        lumaQuant[41] = 35;
        lumaQuant[42] = 55;
        lumaQuant[43] = 64;
        lumaQuant[44] = 81;
        lumaQuant[45] = 104;
        lumaQuant[46] = 113;
        lumaQuant[47] = 92;

        lumaQuant[48] = 49;
        lumaQuant[49] = 64;
        lumaQuant[50] = 78;
        lumaQuant[51] = 87;
        lumaQuant[52] = 103;
        lumaQuant[53] = 121;
        lumaQuant[54] = 120;
        lumaQuant[55] = 101;

        lumaQuant[56] = 72;
        lumaQuant[57] = 92;
        lumaQuant[58] = 95;
        lumaQuant[59] = 98;
        lumaQuant[60] = 112;
        lumaQuant[61] = 100;
        lumaQuant[62] = 103;
        lumaQuant[63] = 99;

        // Each base step is scaled by the percentage and rounded: at quality 80, 16 becomes (16 *
        // 40 + 50) / 100 = 6. Results are clamped to 1..255, so no step is ever zero (quality 100
        // would otherwise produce zero) and every step fits in one byte.
        for (int i = 0; i < 64; i++) {
            int temp = (lumaQuant[i] * _q + 50) / 100;

            if (temp <= 0) 
               temp = 1;
            
            if (temp > 255) 
                temp = 255;
            
            lumaQuant[i] = temp;
        }

        int i = 0;

        // This row-major walk matches quantize's index order; at quality 80, entry 0 is 1 / (6 * 1
        // * 1 * 8) = 1/48.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                lumaRecip[i] = 1.0 / ((double) lumaQuant[i] * aanscalefactor[row] * aanscalefactor[col] * 8.0);
                i++;
            }
        }

        // init chroma quant tbl

        chromaQuant[0] = 17;
        chromaQuant[1] = 18;
        chromaQuant[2] = 24;
        chromaQuant[3] = 47;
        chromaQuant[4] = 99;
        chromaQuant[5] = 99;
        chromaQuant[6] = 99;
        chromaQuant[7] = 99;

        chromaQuant[8] = 18;
        chromaQuant[9] = 21;
        chromaQuant[10] = 26;
        chromaQuant[11] = 66;
        chromaQuant[12] = 99;
        chromaQuant[13] = 99;
        chromaQuant[14] = 99;
        chromaQuant[15] = 99;

        chromaQuant[16] = 24;
        chromaQuant[17] = 26;
        chromaQuant[18] = 56;
        chromaQuant[19] = 99;
        chromaQuant[20] = 99;
        chromaQuant[21] = 99;
        chromaQuant[22] = 99;
        chromaQuant[23] = 99;

        chromaQuant[24] = 47;
        chromaQuant[25] = 66;
        chromaQuant[26] = 99;
        chromaQuant[27] = 99;
        chromaQuant[28] = 99;
        chromaQuant[29] = 99;
        chromaQuant[30] = 99;
        chromaQuant[31] = 99;

        chromaQuant[32] = 99;
        chromaQuant[33] = 99;
        chromaQuant[34] = 99;
        chromaQuant[35] = 99;
        chromaQuant[36] = 99;
        chromaQuant[37] = 99;
        chromaQuant[38] = 99;
        chromaQuant[39] = 99;

        chromaQuant[40] = 99;
        chromaQuant[41] = 99;
        chromaQuant[42] = 99;
        chromaQuant[43] = 99;
        chromaQuant[44] = 99;
        chromaQuant[45] = 99;
        chromaQuant[46] = 99;
        chromaQuant[47] = 99;

        chromaQuant[48] = 99;
        chromaQuant[49] = 99;
        chromaQuant[50] = 99;
        chromaQuant[51] = 99;
        chromaQuant[52] = 99;
        chromaQuant[53] = 99;
        chromaQuant[54] = 99;
        chromaQuant[55] = 99;

        chromaQuant[56] = 99;
        chromaQuant[57] = 99;
        chromaQuant[58] = 99;
        chromaQuant[59] = 99;
        chromaQuant[60] = 99;
        chromaQuant[61] = 99;
        chromaQuant[62] = 99;
        chromaQuant[63] = 99;

        // Uses the same scaling as the luminance table; the >= 255 test gives the same clamp as
        // the > 255 test above.
        for (int j = 0; j < 64; j++) {
            int temp = (chromaQuant[j] * _q + 50) / 100;

            if (temp <= 0) 
                temp = 1;
            
            if (temp >= 255) 
                temp = 255;
            
            chromaQuant[j] = temp;
        }

        i = 0;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                chromaRecip[i] = 1.0 / ((double) chromaQuant[i] * aanscalefactor[row] * aanscalefactor[col] * 8.0);
                i++;
            }
        }

        // Storing the tables at these indices is what lets quantize choose one by tableType.
        quantTables[0] = lumaQuant;
        reciprocalTables[0] = lumaRecip;
        quantTables[1] = chromaQuant;
        reciprocalTables[1] = chromaRecip;

    }

    /**
     * Samples are level-shifted by 128 so they centre on zero, then transformed in place, rows
     * first and columns second, each pass a butterfly network of sums and differences. For a flat
     * block of 129s, the shift gives all ones, the row pass puts 8 in column 0, and the column
     * pass leaves 64 at [0][0] and zero everywhere else.
     */
    final double[][] forwardDct(float[][] inputData) {
        double[][] output = new double[blockSize][blockSize];

        // level-shift the samples into the working block
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                output[i][j] = inputData[i][j] - 128.0;
            }
        }

        /* Pass 1: process rows. */

        for (int i = 0; i < 8; i++) {
            // Element k is paired with element 7 - k: the sums feed the even-indexed outputs and
            // the differences the odd ones.
            double tmp0 = (double) output[i][0] + (double) output[i][7];
            double tmp7 = (double) output[i][0] - (double) output[i][7];
            double tmp1 = (double) output[i][1] + (double) output[i][6];
            double tmp6 = (double) output[i][1] - (double) output[i][6];
            double tmp2 = (double) output[i][2] + (double) output[i][5];
            double tmp5 = (double) output[i][2] - (double) output[i][5];
            double tmp3 = (double) output[i][3] + (double) output[i][4];
            double tmp4 = (double) output[i][3] - (double) output[i][4];

            // even part

            double tmp10 = tmp0 + tmp3;
            double tmp13 = tmp0 - tmp3;
            double tmp11 = tmp1 + tmp2;
            double tmp12 = tmp1 - tmp2;

            // Outputs 0 and 4 come straight from the sums; outputs 2 and 6 add a rotated term.
            output[i][0] = tmp10 + tmp11;
            output[i][4] = tmp10 - tmp11;
            double z1 = (tmp12 + tmp13) * 0.707106781;
            output[i][2] = tmp13 + z1;
            output[i][6] = tmp13 - z1;

            // odd part

            tmp10 = tmp4 + tmp5;
            tmp11 = tmp5 + tmp6;
            tmp12 = tmp6 + tmp7;

            // The odd outputs share z5 so the rotation needs fewer multiplications; the results
            // land in positions 1, 3, 5 and 7.
            double z5 = (tmp10 - tmp12) * 0.382683433;

            double z2 = 0.5411961 * tmp10 + z5;
            double z4 = 1.306562965 * tmp12 + z5;
            double z3 = tmp11 * 0.707106781;;

            double z11 = tmp7 + z3;
            double z13 = tmp7 - z3;

            output[i][5] = z13 + z2;
            output[i][3] = z13 - z2;
            output[i][1] = z11 + z4;
            output[i][7] = z11 - z4;
        }

        /* Pass 2: process columns. */

        for (int i = 0; i < 8; i++) {
            // This is the same butterfly as the row pass, applied down column i to the row
            // results, so the row pass must finish first.
            double tmp0 = (double) output[0][i] + (double) output[7][i];
            double tmp7 = (double) output[0][i] - (double) output[7][i];
            double tmp1 = (double) output[1][i] + (double) output[6][i];
            double tmp6 = (double) output[1][i] - (double) output[6][i];
            double tmp2 = (double) output[2][i] + (double) output[5][i];
            double tmp5 = (double) output[2][i] - (double) output[5][i];
            double tmp3 = (double) output[3][i] + (double) output[4][i];
            double tmp4 = (double) output[3][i] - (double) output[4][i];

            /* Even part */

            double tmp10 = tmp0 + tmp3;
            double tmp13 = tmp0 - tmp3;
            double tmp11 = tmp1 + tmp2;
            double tmp12 = tmp1 - tmp2;

            output[0][i] = tmp10 + tmp11;
            output[4][i] = tmp10 - tmp11;

            double z1 = (tmp12 + tmp13) * 0.707106781;
            output[2][i] = tmp13 + z1;
            output[6][i] = tmp13 - z1;

            /* Odd part */

            tmp10 = tmp4 + tmp5;
            tmp11 = tmp5 + tmp6;
            tmp12 = tmp6 + tmp7;

            double z5 = (tmp10 - tmp12) * 0.382683433;
            double z2 = 0.5411961 * tmp10 + z5;
            double z4 = 1.306562965 * tmp12 + z5;
            double z3 = tmp11 * 0.707106781;

            double z11 = tmp7 + z3;
            double z13 = tmp7 - z3;

            output[5][i] = z13 + z2;
            output[3][i] = z13 - z2;
            output[1][i] = z11 + z4;
            output[7][i] = z11 - z4;

        }
        return output;
    }

    /**
     * tableType selects the reciprocal table; any value other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException. Coefficients are visited row by row, so output index = 8 * i
     * + j. Math.round rounds halves up: continuing the flat-129 example at quality 80, 64 * 1/48 =
     * 1.33 gives 1 for entry 0 and 0 everywhere else.
     */
    final int[] quantize(double[][] inputData, int tableType) {
        int[] outputData = new int[blockSize * blockSize];
        int dctCoeffPos = 0;

        /* Multiply each coefficient by the reciprocal of its quantization
         * step and round to the nearest integer.
         */

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                outputData[dctCoeffPos] = (int) Math.round((double) inputData[i][j] * ((double[]) reciprocalTables[tableType])[dctCoeffPos]);
                dctCoeffPos++;
            }
        }

        return outputData;
    }

   /**
     * The <code>finalize</code> method works with
     * the JVM garbage collector to clear out resources.
     *
     * @exception Throwable if an error occurs
     */
    protected final void finalize() throws Throwable {
        quantTables = null;
        reciprocalTables = null;

        lumaQuant = null;
        lumaRecip = null;
        chromaQuant = null;
        chromaRecip = null;
    }
}
