/*
 * Encodes bilevel rows, packed eight pixels per byte with the most significant bit first, into fax
 * run-length code streams in one shared output buffer. encodeRuns codes each row as alternating
 * runs and byte-aligns every row. encodeRowsPacked writes T.4-style rows, each closed by the
 * 12-bit code 0x001. encodeTwoDimensional codes each row against the previous one with pass,
 * vertical and horizontal modes, then ends with two such codes. The constructor's mode decides
 * which scratch state exists, each encoder sets outLength for getOutLength, and every bit writer
 * doubles outBuf before any write that would fall past its end.
 */
package unnamed;

/**
 * FaxEncoder - Encodes an image in CCITT T4/T6 fax format, and writes to
 * a bit stream.
 */
class FaxEncoder {

    /**
     * The output buffer is shared by all three encoders. Every write first doubles it with
     * PixelPacker.copyBytes until the write index fits, so the array returned can be longer than
     * getOutLength().
     */
    private byte[] outBuf;

    // Bit writer and scan state.
    private int byteIndex, bitPos, byteCount, outIndex, bitOffset, bitCount, runPos, outLength;

    // Line buffers, image geometry and the packed-row bit writer position.
    private short[] refLine, curLine;
    /**
     * stride is the byte distance between the starts of two rows and rowCount is the number of
     * rows every encoder walks. lineWidth is read only by encodeTwoDimensional; the other two
     * encoders take their pixel count as a parameter.
     */
    private int stride, rowCount, lineWidth;
    /**
     * codeBuf[0] is the output byte index and codeBufAlt[0] the bit offset inside that byte;
     * encodeRowsPacked passes them to writeBitsAt as byteInd and bitOff. Both exist only when the
     * constructor gets mode 3.
     */
    private int[] codeBuf, codeBufAlt;

    /**
     * Only mode 4 allocates refLine and curLine, which encodeTwoDimensional needs. Only mode 3
     * allocates codeBuf and codeBufAlt, which encodeRowsPacked needs. With any other mode, only
     * encodeRuns finds its state in place.
     */
    public FaxEncoder(int imageStride, int rows, int cols, int mode) {
        stride = imageStride;
        rowCount = rows;
        lineWidth = cols;
        // The output starts at a twentieth of the raw image size, for example 216 * 1000 / 20 =
        // 10800 bytes. It is held to at least 1 because growth doubles the length, and 0 * 2 would
        // leave the growth loops spinning forever. The writers OR or add bits into bytes, so a
        // byte they have not reached yet is expected to be zero.
        outBuf = new byte[Math.max(1, (imageStride * rows) / 20)];
        // Each changing element takes two shorts, a position and a colour flag, and every row adds
        // four more as end markers. Positions are cast to short, so lineWidth + 1 must stay within
        // 32767.
        if (mode == 4) {
            refLine = new short[65000];
            curLine = new short[65000];
        }
        if (mode == 3) {
            codeBuf = new int[1];
            codeBufAlt = new int[1];
        }
    }

    /**
     * encodeRuns - encode the scanlines of an image as a series of runs.
     *
     * @param buf  Data buffer containing pixel data.
     * @param bp   Byte offset into <buf>.
     * @param cols The number of columns (pixels) in the image/strip.
     */
    public final byte[] encodeRuns(byte[] buf, int bp, int cols) throws Exception {
        // Each row is coded as alternating runs, starting with the colour of 1 bits. A run of 1
        // bits goes to writeBlackRun and a run of 0 bits goes to writeWhiteRun. No end-of-line
        // codes are written. Every row begins on a fresh output byte, and the result is the first
        // outLength bytes of the returned array.
        int runCount = 0;        // Number of pixels in the run to be encoded.
        int colsMade = 0;        // Total number of columns added on this scanline.
        int bc = 0;
        boolean isWhite = false;
        int lineStart = bp;      // Byte offset of the current scanline in <buf>.
        // The bit writer state is reset here, so every call writes from outBuf[0], and byteCount
        // counts from zero.
        bitPos = 0;             // Current bit position within the output byte.
        byteCount = 0;         // Number of bytes placed in encoded scanline.
        outIndex = 0;         // Current byte offset within the output buffer.

        byte curVal = 0;

        for (int i = 0; i < rowCount; i++) {
            runCount = 0;
            colsMade = 0;

            // A partly filled byte from the previous row is closed, so the next row starts
            // byte-aligned. outIndex and byteCount move together here, as they do in writeBits.
            if (bitPos != 0) {
                bitPos = 0;
                outIndex++;
                byteCount++;
            }
            bc = 0;

            isWhite = true;
            // bp now points at the next unread byte. bc counts how many bits of curVal have
            // already been consumed.
            curVal = buf[bp++];
            // If the row opens with a 0 bit, a zero-length run is written first, so every row's
            // first code still stands for 1 bits.
            if ((curVal & 0x80) == 0) {
                writeBlackRun(runCount);
                isWhite = false;
            }

            // The loop runs while colsMade + runCount < cols, so it stops as soon as the counted
            // pixels reach the row width.
            while (cols - colsMade > runCount) {

                // Once all 8 bits of the current byte are consumed, the next byte of the row is
                // loaded.
                if (bc == 8) {
                    curVal = buf[bp++];
                    bc = 0;
                }

                if (isWhite) {

                    // A byte of 0xFF (-1 as a signed byte) that is still untouched is added as 8
                    // pixels without a table lookup. The bc == 0 test matters because a shifted
                    // byte no longer holds its original bits.
                    if ((curVal == -1) && (bc == 0)) {
                        runCount += 8;
                        bc = 8;
                        continue;
                    } else {
                        // The lookup is made on the shifted byte. The left shift drops the bits
                        // already consumed, so each lookup starts at bit position bc.
                        int whiteRunLen = CodeTables.ONE_RUN_LENGTHS[curVal & 0xff];

                        runCount += whiteRunLen;
                        bc += whiteRunLen;
                        curVal = (byte) ((curVal & 0xff) << whiteRunLen);

                        // If the run used up the rest of the byte, it may go on into the next
                        // byte, so it is not written yet.
                        if (bc == 8) {
                            continue;
                        }

                        // The run ends inside the row, so it is written and the colour flips. If
                        // the run reaches or passes the row width, the loop stops and the leftover
                        // code after the loop writes it.
                        if ((colsMade + runCount) < cols) {
                            colsMade += runCount;

                            writeBlackRun(runCount);
                            runCount = 0;
                            isWhite = false;
                            continue;
                        } else {
                            break; // Broken out of the while loop.
                        }
                    }

                } else {

                    if (isWhite) {
                        continue;
                    }

                    int blackRunLen;
                    // An untouched zero byte adds 8 pixels to the 0-bit run, and the run carries
                    // on into the next byte.
                    if ((curVal == 0) && (bc == 0)) {
                        runCount += 8;
                        bc = 8;
                        continue;
                    } else {
                        blackRunLen = CodeTables.ZERO_RUN_LENGTHS[curVal & 0xff];

                        // The left shift fills the consumed positions with zeros. A lookup of 8 is
                        // therefore capped at the 8 - bc bits still unread, and bc becomes 8, so
                        // the next byte is loaded.
                        if (blackRunLen == 8) {
                            runCount += (blackRunLen - bc);
                            bc += (blackRunLen - bc);
                            continue;
                        }

                        runCount += blackRunLen;

                        bc += blackRunLen;
                        curVal = (byte) ((curVal & 0xff) << blackRunLen);

                        // The 0-bit run ends inside the row, so it goes to writeWhiteRun and
                        // counting switches back to 1 bits.
                        if ((colsMade + runCount) < cols) {
                            colsMade += runCount;

                            writeWhiteRun(runCount);
                            runCount = 0;
                            isWhite = true;
                            continue;
                        } else {
                            break; // Broken out of while loop.
                        }
                    }
                }
            }

            // Deal with "left over" bits.
            // White or black?
            if (isWhite) {
                // The last run is written as cols - colsMade, not runCount, which drops any pixels
                // counted past the row end. For example, with cols 20 and three 0xFF bytes,
                // runCount reaches 24, the loop stops, and a run of 20 is written.
                writeBlackRun(cols - colsMade);
            } else if (isWhite == false) {
                writeWhiteRun(cols - colsMade);
            }

            // The next row starts stride bytes after the previous row start, however many bytes
            // the scan actually read.
            lineStart += stride;
            bp = lineStart;
        }

        // Pad out, we're finished with this LOT of fax data.
        if (bitPos != 0) {
            bitPos = 0;
            byteCount++;
        }

        // Save data length.
        outLength = byteCount;

        return outBuf;
    }

    /**
     * encodeRowsPacked() - T.4 encode a packed rows buffer and return the
     * output buffer.
     *
     * @param refBuf          0-bit = Black. 1-bit = White.
     * @param dataOff         Offset of the first row in refBuf.
     * @param runCtr          The number of pixels to encode in each row.
     * @param fillOrderNormal If 1, every run length is doubled.
     */
    public final byte[] encodeRowsPacked(byte[] refBuf, int dataOff, int runCtr, int fillOrderNormal) {
        // This method needs an instance built with mode 3, because all its output goes through
        // writeBitsAt with the codeBuf and codeBufAlt cells. Within each row, runs of 0 bits come
        // from scanBlackRun and are written from the WHITE tables. Runs of 1 bits come from
        // scanWhiteRun and are written from the BLACK tables.
        boolean isWhite = true;

        int runSize = 0;
        int curVal = 0;

        // T.4 data begins with an EOL; each row then ends with one.
        writeBitsAt(codeBuf, codeBufAlt, 0x0001, 12);
        for (int y = 0; y < rowCount; y++) {
            isWhite = true;
            bitOffset = 0;
            bitCount = 0;
            runPos = 0;
            // Each row starts at dataOff + y * stride with bitOffset 0, so input rows are read
            // byte-aligned. The output is not realigned between rows.
            byteIndex = dataOff + (y * stride); // Current byte offset into <buf>.

            curVal = refBuf[byteIndex];

            // If the first bit is black.
            if ((curVal & 0x80) == 0) {
                // bitCount is still 0 here, so this writes the zero-length BLACK code. That keeps
                // the first code of every row a BLACK-table code, even when the row opens with a 0
                // bit.
                if (bitCount < 64) {
                    writeBitsAt(codeBuf, codeBufAlt, CodeTables.BLACK_CODES[bitCount], CodeTables.BLACK_CODE_LENGTHS[bitCount]);
                }
                isWhite = false;
            }

            while (runPos < runCtr) {
                if (isWhite == false) {
                    scanBlackRun(refBuf, runCtr);

                    // When fillOrderNormal is 1, the run is doubled before any code is chosen, for
                    // example 7 pixels becomes a run of 14.
                    if (fillOrderNormal == 1) {
                        bitCount *= 2;
                    }

                    // Break long runs into 2560-pixel make-up codes.
                    if (bitCount > 2623) {
                        // 2623 = 40 * 64 + 63 is the longest run that one make-up code at index
                        // 103 plus one terminating code can cover. Longer runs first drop 2560 per
                        // WHITE_CODES[103] code. For example, 3000 writes one such code, and the
                        // remaining 440 continues below.
                        while ((bitCount / 2560) >= 1) {
                            // Write the G3 2560  Code for Run Length extension.
                            writeBitsAt(codeBuf, codeBufAlt, CodeTables.WHITE_CODES[63 + 40], CodeTables.WHITE_CODE_LENGTHS[63 + 40]);

                            bitCount -= 2560;
                        }
                    }

                    // Runs under 64 need only a terminating code. Otherwise a make-up code at 63 +
                    // n / 64 is followed by the terminating code for n % 64; for example, 440
                    // gives index 69 and then 56.
                    if (bitCount < 64) {
                        writeBitsAt(codeBuf, codeBufAlt, CodeTables.WHITE_CODES[bitCount], CodeTables.WHITE_CODE_LENGTHS[bitCount]);
                        isWhite = true;
                    } else {
                        // Add in the Large Code.
                        runSize = 63 + (bitCount / 64);
                        writeBitsAt(codeBuf, codeBufAlt, CodeTables.WHITE_CODES[runSize], CodeTables.WHITE_CODE_LENGTHS[runSize]);

                        runSize = bitCount % 64;
                        writeBitsAt(codeBuf, codeBufAlt, CodeTables.WHITE_CODES[runSize], CodeTables.WHITE_CODE_LENGTHS[runSize]);
                        isWhite = true;
                    }
                } else {
                    scanWhiteRun(refBuf, runCtr);

                    if (fillOrderNormal == 1) {
                        bitCount *= 2;
                    }

                    // Runs of 1 bits follow the same split as the 0-bit branch above, but use the
                    // BLACK tables, with BLACK_CODES[103] for each 2560 step.
                    if (bitCount > 2623) {
                        while ((bitCount / 2560) >= 1) {
                            writeBitsAt(codeBuf, codeBufAlt, CodeTables.BLACK_CODES[103], CodeTables.BLACK_CODE_LENGTHS[103]);
                            bitCount -= 2560;
                        }
                    }

                    // For example, 130 writes BLACK index 65 and then terminating code 2.
                    if (bitCount < 64) {
                        writeBitsAt(codeBuf, codeBufAlt, CodeTables.BLACK_CODES[bitCount], CodeTables.BLACK_CODE_LENGTHS[bitCount]);
                        isWhite = false;
                    } else {
                        runSize = 63 + (bitCount / 64);
                        writeBitsAt(codeBuf, codeBufAlt, CodeTables.BLACK_CODES[runSize], CodeTables.BLACK_CODE_LENGTHS[runSize]);

                        runSize = bitCount % 64;
                        writeBitsAt(codeBuf, codeBufAlt, CodeTables.BLACK_CODES[runSize], CodeTables.BLACK_CODE_LENGTHS[runSize]);
                        isWhite = false;
                    }

                }       //      End Else black 1
            }           // End while.

            // End of line code.
            writeBitsAt(codeBuf, codeBufAlt, 0x0001, 12);
        }    // For number of lines in a strip.

        // The byte index counts whole bytes. A nonzero bit offset means one more byte is partly
        // used.
        outLength = codeBuf[0];
        if (codeBufAlt[0] != 0) {
            outLength++;
        }

        return outBuf;
    }

    /**
     * encodeTwoDimensional() - two-dimensional T.6 encoding of all rows.
     *
     * @param buf       Data buffer containing pixel data.
     * @param startByte Byte offset into <buf>.
     */
    public final byte[] encodeTwoDimensional(byte[] buf, int startByte) throws Exception {

        // This method needs an instance built with mode 4. Each line is held as (position, colour)
        // pairs of shorts in even and odd slots. a1 is the current coding position, a2 the next
        // change on the current line, and b1 and b2 the next two changes of the matching parity on
        // refLine. Stored positions are one higher than the bit index of the change and are capped
        // at lineLength.
        int a1 = 0, a2, runCount;
        short b1, b2;
        int[] bitOff = new int[1];
        bitOff[0] = 0;
        int[] byteInd = new int[1];
        byteInd[0] = 0;
        int refbx = 0, curIndex;
        boolean isWhite;
        // lineLength is the end-of-line position used in every stored line, for example 1729 for a
        // 1728-pixel row.
        int lineLength = lineWidth + 1;

        // Imaginary all-white reference line for the first row.
        refLine[0] = (short) lineLength;
        // The first row is coded against an all-white line of three end markers. With three pairs,
        // reading refLine[refbx + 2] for b2 stays inside the marked entries.
        refLine[1] = 1;
        refLine[2] = (short) lineLength;
        refLine[3] = 0;
        refLine[4] = (short) lineLength;
        refLine[5] = 1;

        // Main Loop through lines.
        for (int row = 0; row < rowCount; row++) {
            // Each row starts with an empty curLine and in the 1-bit colour.
            curIndex = 0;
            isWhite = true;

            // A row is done once a1 reaches lineLength, either from a clamped run end or from a
            // pass to b2.
            while (a1 < lineLength) {

                // Find the next color change on the current line.
                int offset = startByte + (a1 >>> 3);
                // For example, a1 = 13 reads byte 1 with bx 5, so remainingBits is 3.
                int bx = a1 - ((a1 >>> 3) << 3);          // Bit position of a1 within its byte.
                int remainingBits = 8 - bx;
                // The left shift puts the pixel at a1 in bit 7 of the low byte. The & 0xff in each
                // lookup drops the bits shifted above bit 7.
                int code = ((int) (buf[offset] & 0xff)) << bx; // We almost always have bits left for first sample.

                if (isWhite == true) {
                    // The run fills the rest of this byte, so the scan goes on through the
                    // following bytes.
                    if (CodeTables.ONE_RUN_LENGTHS[code & 0xff] == remainingBits) {
                        runCount = remainingBits + a1;

                        //Get the next run info from the next data byte.
                        if (runCount <= lineWidth) {
                            // Whole 0xFF bytes are skipped 8 at a time, but only while runCount <
                            // lineWidth - 8. The last bytes are then measured with the table.
                            while (((buf[startByte + (runCount >>> 3)] == -1) && (runCount < (lineWidth - 8)))) {
                                runCount += 8;        // Advance one byteful.
                            }

                            //This run value is relative to offset, we need to add in the total offset.
                            runCount += CodeTables.ONE_RUN_LENGTHS[buf[startByte + (runCount >>> 3)] & 0xff];
                        }
                    } else {
                        runCount = a1 + CodeTables.ONE_RUN_LENGTHS[code & 0xff];
                    }
                    // The odd slot records which colour was being scanned, 1 for the 1-bit colour
                    // and 0 for the 0-bit colour.
                    curLine[curIndex + 1] = 1;

                } else {
                    // A shifted low byte of zero means every unread bit of this byte is 0, so the
                    // 0-bit run reaches the byte end.
                    if ((code & 0xff) == 0) {
                        runCount = remainingBits + a1;

                        //Get the next run info from the next data byte.
                        if (runCount <= lineWidth) {
                            while (((buf[startByte + (runCount >>> 3)] == 0) && (runCount < (lineWidth - 8)))) {
                                runCount += 8;        // Advance one byteful.
                            }

                            //This run value is relative to offset, we need to add in the total offset.
                            runCount += CodeTables.ZERO_RUN_LENGTHS[buf[startByte + (runCount >>> 3)] & 0xff];
                        }
                    } else {
                        runCount = a1 + CodeTables.ZERO_RUN_LENGTHS[code & 0xff];
                    }
                    curLine[curIndex + 1] = 0;

                }

                // Clamp to the end of the line.
                if (runCount <= (lineWidth - 1)) {
                    // For example, with lineWidth 1728, a change at 1727 is stored as 1728, while
                    // a run end at 1728 or beyond is stored as lineLength, 1729.
                    ++runCount;
                } else {
                    runCount = lineLength;
                }

                // The change is recorded before the mode is chosen. Pass mode takes the entry back
                // out.
                curLine[curIndex] = (short) runCount;
                curIndex += 2;

                // a2 now holds the stored position of the next change on the current line.
                a2 = runCount;

                // If the colour at refbx differs from the coding colour, refbx moves to the next
                // pair. From then on, steps of 4 keep the same colour parity.
                if (refLine[refbx + 1] != (short) (isWhite ? 1 : 0)) {
                    refbx += 2;
                }

                // The scan first steps back while the reference entry is not past a1, stopping at
                // index 2 or below. It then moves forward in the loop below.
                while ((refLine[refbx] >= (short) a1) && (refbx > 2)) {
                    refbx -= 0x4;
                }
                // The forward step stops at the first reference change past a1. The lineLength end
                // markers always stop it, since a1 < lineLength inside this loop.
                while (refLine[refbx] <= (short) a1) {
                    refbx += 0x4;
                }
                // b1 is that change, and b2 the entry two slots later, which is the next change of
                // the other colour.
                b1 = refLine[refbx];
                b2 = refLine[refbx + 2];

                // Pass mode applies when the reference line changes twice before a2. Its code is
                // 0001, and only the final 1 bit needs setting, because untouched bits are zero.
                if (b2 < a2) {
                    // Pass mode: write 0001.
                    int bitsBw = 8 - bitOff[0];

                    // The four bits fit, so the single 1 goes to bit bitsBw - 4 of the current
                    // byte.
                    if (bitsBw >= 4) {
                        while (byteInd[0] >= outBuf.length) {
                            outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                        }
                        outBuf[byteInd[0]] += (byte) (1 << (bitsBw - 3 - 1));

                        bitOff[0] += 3 + 1;

                        if (bitOff[0] == 8) {
                            bitOff[0] = 0;
                            byteInd[0]++;
                        }

                    } else {    // < 4
                        // The code spans two bytes. For example, at bitOff 6 two bits spill over,
                        // the current byte gains nothing (1 >>> 2 is 0), and the next byte gains 1
                        // << 6 = 0x40, leaving bitOff at 2.
                        bitsBw = 4 - bitsBw;
                        bitOff[0] = bitsBw;

                        while (byteInd[0] >= outBuf.length) {
                            outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                        }
                        outBuf[byteInd[0]] += (byte) (1 >>> bitsBw);
                        byteInd[0]++;

                        while (byteInd[0] >= outBuf.length) {
                            outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                        }
                        outBuf[byteInd[0]] += (byte) (1 << (8 - bitsBw));
                    }
                    // a1 moves to b2 without a colour change. The change just recorded is
                    // discarded, because the run it ends has not been coded yet.
                    a1 = b2;
                    curIndex -= 2;
                } else {                // b2 >= a2
                    // Vertical mode applies when a2 lies within 3 of b1.
                    if (((a2 - b1) <= 3) && ((a2 - b1) >= -3)) {
                        // Vertical mode.
                        switch (a2 - b1) {
                            // code holds the codeword bits and bx its length: offset 0 is the
                            // 1-bit code 1, offsets of ±1 use 3 bits, ±2 use 6 bits and ±3 use 7
                            // bits, with 0x03 for positive offsets and 0x02 for negative ones.
                            case -3:
                                code = 0x02;
                                bx = 7;
                                break;
                            case -2:
                                code = 0x02;
                                bx = 6;
                                break;
                            case -1:
                                code = 0x02;
                                bx = 3;
                                break;
                            case 0:
                                code = 0x01;
                                bx = 1;
                                break;
                            case 1:
                                code = 0x03;
                                bx = 3;
                                break;
                            case 2:
                                code = 0x03;
                                bx = 6;
                                break;
                            case 3:
                                code = 0x03;
                                bx = 7;
                                break;

                        }
                        // A vertical code both ends the current run and flips the colour.
                        a1 = a2;
                        isWhite = !isWhite;

                        // Write out the code.
                        if (bx <= (8 - bitOff[0])) {
                            // Will fit in this byte.
                            while (byteInd[0] >= outBuf.length) {
                                outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                            }
                            outBuf[byteInd[0]] |= (byte) (code << (8 - bitOff[0] - bx));
                            bitOff[0] += bx;
                        } else {
                            // For example, at bitOff 5 with a 6-bit code of 3, l is 3. The current
                            // byte gains 3 >>> 3 = 0, the next byte gains (3 << 13) >>> 8 = 0x60,
                            // and bitOff becomes 3.
                            int l = bx - (8 - bitOff[0]);

                            while (byteInd[0] >= outBuf.length) {
                                outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                            }
                            outBuf[byteInd[0]++] |= (byte) (code >>> l);
                            bitOff[0] = 0;
                            code = code << (16 - l);

                            while (byteInd[0] >= outBuf.length) {
                                outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                            }
                            outBuf[byteInd[0]] |= (byte) (code >>> 8);
                            bitOff[0] = l;
                        }

                        // Filling the byte exactly moves the writer on to a fresh byte.
                        if (bitOff[0] == 8) {
                            bitOff[0] = 0;
                            byteInd[0]++;
                        }

                    } else {            // Horizontal mode.
                        // Find the end of the run that starts at a2.
                        offset = startByte + (a2 >>> 3);
                        // Horizontal mode also needs the end of the run that starts at a2. It is
                        // found the same way as above, but in the other colour.
                        bx = a2 - ((a2 >>> 3) << 3);  // residual bit offset.
                        remainingBits = 8 - bx;

                        code = ((int) (buf[offset] & 0xff)) << bx; // We almost always have bits left for first sample.

                        // The colour of the run starting at a2 is the opposite of the coding
                        // colour, so 1 bits are scanned when the coding colour is 0 bits.
                        if (isWhite == false) {
                            if (CodeTables.ONE_RUN_LENGTHS[code & 0xff] == remainingBits) {
                                runCount = remainingBits + a2; // Bits plus offset.

                                //Get the next run info from the next data byte.
                                if (runCount <= lineWidth) {
                                    while (((buf[startByte + (runCount >>> 3)] == -1) && (runCount < (lineWidth - 8)))) {
                                        runCount += 8;        // Advance one byteful.
                                    }
                                    //This run value is relative to offset, we need to add in the total offset.
                                    runCount += CodeTables.ONE_RUN_LENGTHS[buf[startByte + (runCount >>> 3)] & 0xff];
                                }
                            } else {
                                runCount = CodeTables.ONE_RUN_LENGTHS[code & 0xff] + a2;
                            }
                            curLine[curIndex + 1] = 1;

                        } else {
                            if ((code & 0xff) == 0) {
                                runCount = remainingBits + a2;
                                if (runCount <= lineWidth) {
                                    while (((buf[startByte + (runCount >>> 3)] == 0x00) && (runCount < (lineWidth - 8)))) {
                                        runCount += 8;
                                    }
                                    runCount += CodeTables.ZERO_RUN_LENGTHS[buf[startByte + (runCount >>> 3)] & 0xff];
                                }
                            } else {
                                runCount = CodeTables.ZERO_RUN_LENGTHS[code & 0xff] + a2;
                            }
                            curLine[curIndex + 1] = 0;

                        }
                        // Clamp to the end of the line.
                        if (runCount <= (lineWidth - 1)) {
                            ++runCount;
                        } else {
                            runCount = lineLength;
                        }

                        // This second change is recorded as well, since horizontal mode codes two
                        // runs.
                        curLine[curIndex] = (short) runCount;
                        curIndex += 2;

                        // Write 001.
                        int bitsBw = 8 - bitOff[0];
                        // The code is 001, and only its last bit is set. For example, at bitOff 7
                        // two bits spill over, the next byte gains 1 << 6 = 0x40, and bitOff
                        // becomes 2.
                        if (bitsBw >= 3) {
                            while (byteInd[0] >= outBuf.length) {
                                outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                            }
                            outBuf[byteInd[0]] += (byte) (1 << (bitsBw - 2 - 1));
                            bitOff[0] += 2 + 1;
                            if (bitOff[0] == 8) {
                                bitOff[0] = 0;
                                byteInd[0]++;
                            }
                        } else {    // < 3
                            bitsBw = 3 - bitsBw;
                            bitOff[0] = bitsBw;
                            while (byteInd[0] >= outBuf.length) {
                                outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                            }
                            outBuf[byteInd[0]] += (byte) (1 >>> bitsBw);
                            byteInd[0]++;
                            while (byteInd[0] >= outBuf.length) {
                                outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                            }
                            outBuf[byteInd[0]] += (byte) (1 << (8 - bitsBw));
                        } // End else.

                        // The run a1 to a2 is written in the coding colour's table, and the run a2
                        // to runCount in the other table. A coding colour of 1 bits uses the
                        // BLACK-table writer first.
                        if (isWhite == false) {
                            writeWhiteRunAt((a2 - a1), byteInd, bitOff);
                            writeBlackRunAt((runCount - a2), byteInd, bitOff);
                        } else {
                            // At the start of a row a1 is 0, while a2 carries the +1 from the
                            // clamp, so one is subtracted to give the pixel count.
                            if (a1 == 0) {
                                writeBlackRunAt((a2 - a1 - 1), byteInd, bitOff);
                            } else {
                                writeBlackRunAt((a2 - a1), byteInd, bitOff);
                            }
                            writeWhiteRunAt((runCount - a2), byteInd, bitOff);
                        }
                        // isWhite stays as it is, because the two runs of opposite colours end
                        // back in the coding colour.
                        a1 = runCount;
                    } // End run mode writeout.
                } // End else a2 <= b2.

            } // End of while a1 < lineLength.

            // Mark the end of the current line.
            curLine[curIndex] = (short) lineLength;
            // Both parities get a lineLength marker, so the next row's forward search stops
            // whichever colour slot refbx is on.
            curLine[curIndex + 1] = 1;
            curLine[curIndex + 2] = (short) lineLength;
            curLine[curIndex + 3] = 0;
            curIndex += 4;

            // Swap the reference and current lines.
            short[] tmp = refLine;
            // The line just coded becomes the reference for the next row. The old reference array
            // is reused and overwritten from index 0.
            refLine = curLine;
            curLine = tmp;

            // refbx and a1 restart at the row start, so each row's reference search begins from
            // the first pair.
            refbx = 0;
            a1 = 0;

            // Input rows are stride bytes apart, whatever lineWidth is.
            startByte += stride;

        }

        // Adds the two 12bit EOL to indicate end of stream.
        for (int n = 0; n < 2; n++) {
            // Two 12-bit 0x001 codes end the stream. For example, at bitOff 0 the current byte
            // gains nothing, the next byte gains (1 << 12) >>> 8 = 0x10, and bitOff becomes 4.
            int code = 0x0001;       // This is the bit pattern to write out.

            int bitsLeft = 12;       // Number of bits
            int bitsBw = 8 - bitOff[0];

            if (bitsLeft <= bitsBw) {
                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }

                // Will fit in this byte.
                outBuf[byteInd[0]] |= (byte) (code << (bitsBw - bitsLeft));
                bitOff[0] += bitsLeft;
            } else {
                // l is the number of bits past the current byte. At bitOff 7, l is 11, so one full
                // zero byte is written, and the third byte gains 0x20 with bitOff 3.
                int l = bitsLeft - bitsBw;

                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                outBuf[byteInd[0]++] |= (byte) (code >>> l);
                bitOff[0] = 0;
                code = code << (16 - l);
                // More than 8 spilled bits need one whole middle byte before the final partial
                // byte.
                if (l > 8) {
                    while (byteInd[0] >= outBuf.length) {
                        outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                    }
                    outBuf[byteInd[0]++] |= (byte) (code >>> 8);
                    l -= 8;
                    code = code << (8);   // Get the last 8 bits all set.
                }
                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                outBuf[byteInd[0]] |= (byte) (code >>> 8);
                bitOff[0] = l;
            }
            if (bitOff[0] == 8) {
                bitOff[0] = 0;
                byteInd[0]++;
            }
        }

        // A partly filled last byte still counts toward the length.
        if (bitOff[0] != 0) {
            byteInd[0]++; // Will increment the byte count for any non zero bit count.
        }

        outLength = byteInd[0];

        return outBuf;
    }

    // WriteBlackRun, WriteWhiteRun, and WriteBits are used in encodeRuns.
    private final void writeBlackRun(int runCount) {
        // Writes one 1-bit run for encodeRuns through writeBits. Runs up to 2623 take a
        // terminating code, or a make-up code plus one. Longer runs first write a 12-bit code of
        // value 31 for each 2560 pixels. For example, 6000 writes two of those, then BLACK indexes
        // 76 and 48 for the remaining 880.
        int runSize = 0;

        // Test that writing this run will not exceed max. codeword length.
        if (runCount <= 2623) {
            if (runCount < 64) {
                writeBits(CodeTables.BLACK_CODES[runCount], CodeTables.BLACK_CODE_LENGTHS[runCount]);
                return;
            }
            // Add in the Large Code.
            runSize = 63 + (runCount / 64);

            writeBits(CodeTables.BLACK_CODES[runSize], CodeTables.BLACK_CODE_LENGTHS[runSize]);
            runSize = runCount % 64;

            writeBits(CodeTables.BLACK_CODES[runSize], CodeTables.BLACK_CODE_LENGTHS[runSize]);
            return;
            // Else if run is long enough to include a run length extension.
        } else {
            // Each pass removes 2560 until the rest is under 2560. The rest can be 64 or more, so
            // it still goes through the make-up split below.
            while ((runCount / 2560) >= 1) {
                // Write the G3 2560  Code for Run Length extension.
                writeBits(31, 12);

                runCount -= 2560;
            }
            // Write out an actual RL (less than 2560).
            if (runCount < 64) {
                writeBits(CodeTables.BLACK_CODES[runCount], CodeTables.BLACK_CODE_LENGTHS[runCount]);
                return;
            }

            // Add in the Large Code.
            runSize = 63 + (runCount / 64);
            writeBits(CodeTables.BLACK_CODES[runSize], CodeTables.BLACK_CODE_LENGTHS[runSize]);

            runSize = runCount % 64;
            writeBits(CodeTables.BLACK_CODES[runSize], CodeTables.BLACK_CODE_LENGTHS[runSize]);
        }
    }

    private final void writeWhiteRun(int runCount) {
        // Same split as writeBlackRun, for the 0-bit runs of encodeRuns, using the WHITE tables.
        // For example, 100 writes index 64 and then terminating code 36.
        int runSize = 0;        // Index of the code to write.

        if (runCount <= 2623) {
            // Short code.
            if (runCount < 64) {
                writeBits(CodeTables.WHITE_CODES[runCount], CodeTables.WHITE_CODE_LENGTHS[runCount]);
                return;
            } else {
                runSize = 63 + (runCount / 64);
                writeBits(CodeTables.WHITE_CODES[runSize], CodeTables.WHITE_CODE_LENGTHS[runSize]);
                runSize = runCount % 64;
                writeBits(CodeTables.WHITE_CODES[runSize], CodeTables.WHITE_CODE_LENGTHS[runSize]);
                return;
            }
        } else {

            // For example, 2700 writes one extension code and leaves 140, which becomes index 65
            // and terminating code 12.
            while ((runCount / 2560) >= 1) {
                // Write the G3 2560  Code for Run Length extension.
                writeBits(31, 12);
                runCount -= 2560;
            }

            if (runCount < 64) {
                // Only way to get here is by Run Ext. above.
                writeBits(CodeTables.WHITE_CODES[runCount], CodeTables.WHITE_CODE_LENGTHS[runCount]);
                return;
            } else {
                runSize = 63 + (runCount / 64);
                writeBits(CodeTables.WHITE_CODES[runSize], CodeTables.WHITE_CODE_LENGTHS[runSize]);
                runSize = runCount % 64;
                writeBits(CodeTables.WHITE_CODES[runSize], CodeTables.WHITE_CODE_LENGTHS[runSize]);
                return;
            }
        }
    }

    /**
     * Appends the low theCode bits of theValue at outIndex and bitPos, most significant bit first.
     * byteCount counts each byte as it is completed.
     */
    private final void writeBits(int theValue, int theCode) {
        int l;
        int valueBitCount;

        // theValue holds the code bits, theCode the number of bits to write.
        valueBitCount = theCode;

        // The code fits in the free bits, so it is shifted so that it ends exactly at the free
        // boundary.
        if (valueBitCount <= (8 - bitPos)) {
            while (outIndex >= outBuf.length) {
                outBuf = PixelPacker.copyBytes(outBuf, 2 * outBuf.length);
            }

            outBuf[outIndex] |= (byte) ((theValue & 0xff) << ((8 - bitPos) - valueBitCount));
            bitPos += valueBitCount;
            // A byte filled exactly is closed at once, so bitPos stays in the range 0 to 7 between
            // calls.
            if (bitPos == 8) {
                bitPos = 0;
                byteCount++;                // Current byte is full.
                outIndex++;
            }
        } // Finished writing out code.
        else {  // The code does not fit in the current byte.
            // l is the number of bits that spill past this byte. For example, at bitPos 6 a 5-bit
            // code gives l = 3: the top 2 bits close the current byte, the low 3 bits land in bits
            // 7 to 5 of the next byte, and bitPos becomes 3.
            l = theCode - (8 - bitPos);

            while (outIndex >= outBuf.length) {
                outBuf = PixelPacker.copyBytes(outBuf, 2 * outBuf.length);
            }

            outBuf[outIndex] |= (byte) ((theValue >>> l) & 0xff);
            bitPos = 0;
            byteCount++;
            outIndex++;
            // The shift by 16 - l followed by a later >>> 8 comes to a left shift of 8 - l, which
            // lines up the leftover bits at the top of the next byte.
            theValue = (theValue & 0xff) << (16 - l);

            // More than 8 spilled bits first fill one whole byte.
            if (l > 8) {
                while (outIndex >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, 2 * outBuf.length);
                }

                outBuf[outIndex] |= (byte) (theValue >>> 8);
                byteCount++;
                outIndex++;
                l -= 8;
                theValue = theValue << (8);
            }

            while (outIndex >= outBuf.length) {
                outBuf = PixelPacker.copyBytes(outBuf, 2 * outBuf.length);
            }
            outBuf[outIndex] |= (byte) (theValue >>> 8);
            bitPos = l;
        }
    }

    // Used in encodeRowsPacked.
    private final void scanWhiteRun(byte[] refBuf, int count) {
        // Measures the 1-bit run that starts at byteIndex and bitOffset, where runPos is the pixel
        // position in the row. On return, bitCount holds the run length, and byteIndex, bitOffset
        // and runPos point just past the run. No run is counted past count pixels.
        bitCount = 0;
        int curVal = (((int) refBuf[byteIndex]) & 0xff) << bitOffset;
        int remainingBits = 8 - bitOffset;

        // The run covers the rest of this byte, so the scan may continue into the next bytes.
        if (CodeTables.ONE_RUN_LENGTHS[curVal & 0xff] == remainingBits) {
            runPos += remainingBits;

            // At the row end the run is cut to the row width. A width that is not a multiple of 8
            // ends count % 8 bits into the last byte.
            if (runPos >= count) {
                runPos = count;
                if ((count % 8) != 0) {
                    bitCount = (count % 8) - bitOffset;
                    bitOffset += bitCount;
                } else {
                    bitCount = 8 - bitOffset;
                    bitOffset += bitCount;
                }
                return;
            }

            bitCount += remainingBits;
            bitOffset = 0;
            byteIndex++;
            curVal = refBuf[byteIndex];

            // Skip whole bytes of ones.
            while ((curVal == -1) && (runPos < (count - 8))) {
                // Whole 0xFF bytes add 8 at a time while runPos < count - 8. The byte that ends
                // the loop is measured with the table.
                bitCount += 8;
                byteIndex++;
                curVal = refBuf[byteIndex];

                runPos += 8;
            }
            runPos += CodeTables.ONE_RUN_LENGTHS[curVal & 0xff];

            // For example, with count 20 and two 0xFF bytes, runPos is 16 before the lookup. If
            // the lookup adds 8, runPos 24 is cut back to 20, and bitCount grows by 20 % 8 = 4 to
            // reach 20.
            if (runPos > count) {
                runPos = count;
                bitCount += (count % 8);
                bitOffset = (count % 8);
            } else {
                bitCount += CodeTables.ONE_RUN_LENGTHS[curVal & 0xff];
                bitOffset += CodeTables.ONE_RUN_LENGTHS[curVal & 0xff];
            }
        } else {
            // The run ends inside the current byte, so one lookup gives its length from bitOffset.
            runPos += CodeTables.ONE_RUN_LENGTHS[curVal & 0xff];

            if (runPos > count) {
                runPos = count;
                if ((count % 8) != 0) {
                    bitCount = (count % 8) - bitOffset;
                    bitOffset += bitCount;
                } else {
                    bitCount = 8 - bitOffset;
                    bitOffset += bitCount;
                }
            } else {
                bitCount += CodeTables.ONE_RUN_LENGTHS[curVal & 0xff];
                bitOffset += CodeTables.ONE_RUN_LENGTHS[curVal & 0xff];
            }
        }
    }

    // Used in encodeRowsPacked.
    private final void scanBlackRun(byte[] refBuf, int count) {
        // Mirror of scanWhiteRun for runs of 0 bits, using ZERO_RUN_LENGTHS and whole zero bytes.
        // It leaves the same byteIndex, bitOffset, runPos and bitCount state for encodeRowsPacked.
        bitCount = 0;
        int curVal = (((int) refBuf[byteIndex]) & 0xff) << bitOffset;
        int remainingBits = 8 - bitOffset;

        // After the shift the consumed bits have left the low byte. A low byte of zero therefore
        // means every unread bit of this byte is 0.
        if ((curVal & 0xff) == 0) {
            runPos += remainingBits;

            if (runPos >= count) {
                runPos = count;
                if ((count % 8) != 0) {
                    bitCount = (count % 8) - bitOffset;
                    bitOffset += bitCount;
                } else {
                    bitCount = 8 - bitOffset;
                    bitOffset += bitCount;
                }
                return;
            }

            bitCount += remainingBits;
            bitOffset = 0;
            byteIndex++;

            curVal = refBuf[byteIndex];
            // Skip whole bytes of zeros.
            while ((curVal == 0) && (runPos < (count - 8))) {
                bitCount += 8;
                byteIndex++;
                curVal = refBuf[byteIndex];

                runPos += 8;
            }
            runPos += CodeTables.ZERO_RUN_LENGTHS[curVal & 0xff];

            if (runPos > count) {
                runPos = count;
                bitCount += (count % 8);
                bitOffset = (count % 8);
            } else {
                bitCount += CodeTables.ZERO_RUN_LENGTHS[curVal & 0xff];
                bitOffset += CodeTables.ZERO_RUN_LENGTHS[curVal & 0xff];
            }
        } else {
            runPos += CodeTables.ZERO_RUN_LENGTHS[curVal & 0xff];

            if (runPos >= count) {
                runPos = count;
                if ((count % 8) != 0) {
                    bitCount = (count % 8) - bitOffset;
                    bitOffset += bitCount;
                } else {
                    bitCount = 8 - bitOffset;
                    bitOffset += bitCount;
                }
            } else {
                bitCount += CodeTables.ZERO_RUN_LENGTHS[curVal & 0xff];
                bitOffset += CodeTables.ZERO_RUN_LENGTHS[curVal & 0xff];
            }
        }
    }

    // Used in encodeTwoDimensional().
    private final void writeWhiteRunAt(int runLength, int[] byteInd, int[] bitOff) {
        // Writes one run for encodeTwoDimensional from the WHITE tables, one codeword per loop
        // pass, at the position held in byteInd[0] and bitOff[0]. For example, 130 writes index 65
        // and leaves 2, and the next pass writes terminating code 2 and ends the loop.
        int code = 0, bx = 0;

        do {
            // Runs of 64 or more keep only their remainder after the make-up code, so an exact
            // multiple of 64 still ends with terminating code 0.
            if (runLength <= 2623) {
                if (runLength >= 64) {
                    code = CodeTables.WHITE_CODES[(runLength >>> 6) + 63];
                    bx = CodeTables.WHITE_CODE_LENGTHS[(runLength >>> 6) + 63];
                    runLength -= (runLength >>> 6) << 6; // Few moves and subs for remaining part.
                } else {
                    code = CodeTables.WHITE_CODES[runLength];
                    bx = CodeTables.WHITE_CODE_LENGTHS[runLength];
                    // -1 ends the do-while, so the terminating code is always the last codeword
                    // written.
                    runLength = -1;
                }
            } else {
                // Above 2623, each pass writes a 12-bit extension code of value 31 and removes
                // 2560.
                if ((runLength / 2560) >= 1) {
                    // Write the G3 2560  Code for Run Length extension.
                    code = 31;
                    bx = 12;

                    runLength -= 2560;
                }
            }

            int l;
            int bitsBw = 8 - bitOff[0];

            // The codeword fits in the bitsBw free bits, so it is ORed in just below the bits
            // already used.
            if (bx <= bitsBw) {
                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                // Will fit in this byte.
                outBuf[byteInd[0]] |= (byte) (code << (bitsBw - bx));
                bitOff[0] += bx;
            } else {
                // l spills past the current byte. The codeword's top bitsBw bits close that byte,
                // and the rest go to the next one or two bytes.
                l = bx - bitsBw;

                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                outBuf[byteInd[0]] |= (byte) (code >>> l);
                byteInd[0]++;
                bitOff[0] = 0;
                code = code << (16 - l);
                if (l > 8) {
                    while (byteInd[0] >= outBuf.length) {
                        outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                    }
                    outBuf[byteInd[0]] |= (byte) (code >>> 8);
                    byteInd[0]++;
                    l -= 8;
                    code = code << (8); // Get the last 8 bits all set.
                }
                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                outBuf[byteInd[0]] |= (byte) (code >>> 8);
                bitOff[0] = l;
            }
            if (bitOff[0] == 8) {
                bitOff[0] = 0;
                byteInd[0]++;
            }
        } while (runLength != -1);
    }

    // Used in encodeTwoDimensional().
    private final void writeBlackRunAt(int runLength, int[] byteInd, int[] bitOff) {
        // Same loop as writeWhiteRunAt, using the BLACK tables. For example, 64 writes index 64,
        // leaves 0, and then writes terminating code 0.
        int code = 0, bx = 0;

        do {
            if (runLength <= 2623) {
                if (runLength >= 64) {
                    code = CodeTables.BLACK_CODES[(runLength >>> 6) + 63];
                    bx = CodeTables.BLACK_CODE_LENGTHS[(runLength >>> 6) + 63];
                    runLength -= (runLength >>> 6) << 6;
                } else {
                    code = CodeTables.BLACK_CODES[runLength];
                    bx = CodeTables.BLACK_CODE_LENGTHS[runLength];
                    runLength = -1;
                }
            } else {
                // Each pass over 2623 writes the 31/12 extension and removes 2560 until the
                // make-up split applies.
                if ((runLength / 2560) >= 1) {
                    code = 31;
                    bx = 12;

                    runLength -= 2560;
                }
            }

            int l;
            int bitsBw = 8 - bitOff[0];

            // A codeword that fits is ORed into the current byte at the free boundary.
            if (bx <= bitsBw) {
                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                // Will fit in this byte.
                outBuf[byteInd[0]] |= (byte) (code << (bitsBw - bx));
                bitOff[0] += bx;
            } else {
                l = bx - bitsBw;

                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                outBuf[byteInd[0]] |= (byte) (code >>> l);
                byteInd[0]++;
                bitOff[0] = 0;
                code = code << (16 - l);
                if (l > 8) {
                    while (byteInd[0] >= outBuf.length) {
                        outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                    }
                    outBuf[byteInd[0]] |= (byte) (code >>> 8);
                    byteInd[0]++;
                    l -= 8;
                    code = code << (8); // Get the last 8 bits all set.
                }
                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                outBuf[byteInd[0]] |= (byte) (code >>> 8);
                bitOff[0] = l;
            }
            if (bitOff[0] == 8) {
                bitOff[0] = 0;
                byteInd[0]++;
            }
        } while (runLength != -1);
    }

    // Used in encodeRowsPacked().
    private final void writeBitsAt(int[] byteInd, int[] bitOff, int code, int bx) {
        // Used by encodeRowsPacked to write the low bx bits of code at byteInd[0] and bitOff[0],
        // most significant bit first. The first byte is ORed into, but any following byte is
        // assigned outright.
        int bitsBw = 8 - bitOff[0];
        if (bx <= bitsBw) {
            while (byteInd[0] >= outBuf.length) {
                outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
            }

            // Will fit in this byte.
            outBuf[byteInd[0]] |= (byte) (code << ((8 - (bx + bitOff[0]))));

            bitOff[0] += bx;

            if (bitOff[0] == 8) {
                bitOff[0] = 0;
                byteInd[0]++;
            }
            return;
        } else {
            while (byteInd[0] >= outBuf.length) {
                outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
            }

            // The current byte gets the top bitsBw bits of the codeword.
            outBuf[byteInd[0]] |= (byte) (code >>> (bx - bitsBw));

            byteInd[0]++;

            int l = bx - bitsBw;

            // For example, a 12-bit 0x001 at bitOff 3 leaves l = 7. The next byte is set to 1 << 1
            // = 0x02, and bitOff becomes 7.
            if (l <= 8) {
                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                outBuf[byteInd[0]] = (byte) (code << (8 - l));

                bitOff[0] = l;

                // An exact 8-bit spill completes that byte, so the writer moves on to the next
                // one.
                if (bitOff[0] == 8) {
                    bitOff[0] = 0;
                    byteInd[0]++;
                }
                return;
            } else {
                // For example, at bitOff 7 a 12-bit code leaves l = 11. One middle byte takes code
                // >>> 3, then l drops to 3, and the last byte is set to code << 5.
                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                outBuf[byteInd[0]] = (byte) (code >>> (l - 8));

                byteInd[0]++;

                l -= 8;

                while (byteInd[0] >= outBuf.length) {
                    outBuf = PixelPacker.copyBytes(outBuf, outBuf.length * 2);
                }
                outBuf[byteInd[0]] = (byte) (code << (8 - l));

                bitOff[0] = l;
                return;
            }
        }
    }

    /**
     * Reports the byte count set by whichever encoder ran last on this instance. The array that
     * encoder returned may be longer than this.
     */
    public final int getOutLength() {
        return outLength;
    }

}
