/*
 * Parses a subset of SVG path data into an android.graphics.Path when the view is constructed.
 * Each constructor calls init, which runs SvgPathParser over the BodySVG constant and prints any
 * ParseException. parsePath reads a command letter through consumeCommand, then loops while
 * advanceToNextToken reports a number, pulling coordinates with consumeValue and
 * consumeAndTransformPoint. The input string, cursor, last token kind and current point are
 * fields, so one parser instance must not run two parses at once; parsePath resets them at the
 * start of each call.
 */
package com.zaltarex.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.text.ParseException;

public class BodyImageView extends View {

    /**
     * Holds path data strings; the one constant uses only absolute M, C and Z commands with
     * comma-separated coordinate pairs.
     */
    private class BodySVG {
        public static final String BACK_ARM1 = "M 182.35,217.04C 184.26,221.08 183.99,226.61 184.00,231.00 184.00,231.00 185.00,248.00 185.00,248.00 185.00,248.00 185.00,293.00 185.00,293.00 185.00,293.00 185.66,302.00 185.66,302.00 185.66,302.00 183.67,327.00 183.67,327.00 182.61,333.03 177.30,340.78 173.95,346.00 172.41,348.38 170.67,351.33 167.91,352.40 162.18,354.62 154.90,349.67 151.00,345.96 141.58,336.97 132.52,320.35 133.04,307.00 133.04,307.00 134.00,295.00 134.00,295.00 134.07,280.21 136.96,265.51 139.58,251.00 139.58,251.00 142.02,232.00 142.02,232.00 143.02,229.98 146.77,225.92 148.42,224.00 153.07,218.61 158.78,210.96 165.00,207.75 171.53,206.47 179.49,210.97 182.35,217.04 ZM 378.00,207.49C 382.11,207.86 385.20,211.15 387.96,214.00 387.96,214.00 404.60,234.00 404.60,234.00 406.42,236.30 408.15,238.34 409.45,241.00 412.63,247.50 417.09,270.24 418.00,278.00 418.00,278.00 418.00,288.00 418.00,288.00 418.00,288.00 419.17,301.00 419.17,301.00 419.17,301.00 420.99,318.00 420.99,318.00 421.26,330.34 415.37,336.71 407.00,345.00 404.69,347.28 400.00,351.97 397.00,353.01 392.83,354.45 389.67,350.67 387.01,348.00 380.08,341.01 374.35,332.63 371.90,323.00 371.90,323.00 366.96,298.00 366.96,298.00 365.04,291.31 360.73,280.45 361.09,274.00 361.09,274.00 365.25,243.00 365.25,243.00 366.06,238.32 368.01,230.45 367.68,226.00 367.16,219.08 366.45,212.11 373.19,207.49 375.10,207.26 375.93,206.93 378.00,207.49 Z";

    }

    public BodyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BodyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BodyImageView(Context context) {
        super(context);
        init();
    }

    /**
     * Parse errors are caught and printed, so construction still completes when the path data is
     * malformed.
     */
    private void init() {
        SvgPathParser parser = new SvgPathParser();

        try {
            parser.parsePath(BodySVG.BACK_ARM1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Minimal SVG path data parser supporting the M, L, H, V, C and Z commands.
     */
    public class SvgPathParser {

        /**
         * Token kinds set by advanceToNextToken; TOKEN_EOF means the input ended before another
         * token was found.
         */
        private static final int TOKEN_ABSOLUTE_COMMAND = 1;
        private static final int TOKEN_RELATIVE_COMMAND = 2;
        private static final int TOKEN_VALUE = 3;
        private static final int TOKEN_EOF = 4;

        /**
         * Kind of the token last found by advanceToNextToken; consumeCommand, consumeValue and the
         * command loops read it instead of scanning again.
         */
        private int mCurrentToken;
        /**
         * Cursor into mPathString; only advanceToNextToken, consumeCommand and consumeValue move
         * it, and only forward.
         */
        private int mIndex;
        /**
         * Pen position after the last segment, NaN before the first move; relative coordinates are
         * offset by it.
         */
        private PointF mCurrentPoint = new PointF();
        private String mPathString;
        private int mLength;

        /**
         * Hooks applied to every coordinate before any relative offset is added; subclasses can
         * override them to scale or shift the path, while these defaults return values unchanged.
         */
        protected float transformX(float x) {
            return x;
        }

        protected float transformY(float y) {
            return y;
        }

        /**
         * Builds a Path from the whole string, throwing ParseException carrying the cursor
         * position when a command letter or a number is expected but absent.
         */
        public Path parsePath(String path) throws ParseException {
            // Reset so a reused parser does not offset the first relative move by a point left
            // over from an earlier path.
            mCurrentPoint.set(Float.NaN, Float.NaN);

            mPathString = path;
            mIndex = 0;
            mLength = mPathString.length();
            PointF tempPoint1 = new PointF();
            PointF tempPoint2 = new PointF();
            PointF tempPoint3 = new PointF();
            PointF startPoint = new PointF(Float.NaN, Float.NaN);

            Path p = new Path();
            // Overlapping contours are filled using the nonzero winding rule.
            p.setFillType(Path.FillType.WINDING);

            boolean firstMove = true;

            while (mIndex < mLength) {
                // Throws if the next token is a number, so the data must begin with a command
                // letter.
                char command = consumeCommand();
                boolean relative = mCurrentToken == TOKEN_RELATIVE_COMMAND;
                boolean first;
                switch (command) {
                    case 'M':
                    case 'm':
                        first = true;
                        // The loop repeats the command for each further coordinate set, as SVG
                        // allows, until the next command letter or the end of input.
                        while (advanceToNextToken() == TOKEN_VALUE) {
                            // A relative m is read as absolute while there is no current point, so
                            // a leading m acts like M.
                            consumeAndTransformPoint(tempPoint1, relative && !Float.isNaN(mCurrentPoint.x));

                            // Only the first pair starts a contour; later pairs become implicit
                            // line segments, and startPoint keeps where Z returns to.
                            if (first) {
                                p.moveTo(tempPoint1.x, tempPoint1.y);
                                startPoint.set(tempPoint1);
                                first = false;

                                if (firstMove) {
                                    firstMove = false;
                                    mCurrentPoint.set(tempPoint1);
                                }
                            } else {
                                p.lineTo(tempPoint1.x, tempPoint1.y);
                            }
                            mCurrentPoint.set(tempPoint1);
                        }
                        break;

                    case 'L':
                    case 'l':
                        if (mCurrentPoint.x != Float.NaN) {
                            while (advanceToNextToken() == TOKEN_VALUE) {
                                // Each pair adds one straight segment from the current point,
                                // which then moves to that pair.
                                consumeAndTransformPoint(tempPoint1, relative);
                                p.lineTo(tempPoint1.x, tempPoint1.y);
                                mCurrentPoint.set(tempPoint1);
                            }
                        } else {
                            throw new ParseException("Relative commands require current point", mIndex);
                        }
                        break;

                    case 'H':
                    case 'h':
                        if (mCurrentPoint.x != Float.NaN) {
                            while (advanceToNextToken() == TOKEN_VALUE) {
                                // H changes only x and keeps the current y; for example at
                                // (10,20), h 5 draws to (15,20).
                                float x = transformX(consumeValue());
                                if (relative) {
                                    x += mCurrentPoint.x;
                                }
                                p.lineTo(x, mCurrentPoint.y);
                                mCurrentPoint.x = x;
                            }
                        } else {
                            throw new ParseException("Relative commands require current point", mIndex);
                        }
                        break;

                    case 'V':
                    case 'v':
                        if (mCurrentPoint.x != Float.NaN) {
                            while (advanceToNextToken() == TOKEN_VALUE) {
                                // V changes only y and keeps the current x; for example at
                                // (10,20), v -5 draws to (10,15).
                                float y = transformY(consumeValue());
                                if (relative) {
                                    y += mCurrentPoint.y;
                                }
                                p.lineTo(mCurrentPoint.x, y);
                                mCurrentPoint.y = y;
                            }
                        } else {
                            throw new ParseException("Relative commands require current point", mIndex);
                        }
                        break;

                    case 'C':
                    case 'c':
                        if (mCurrentPoint.x != Float.NaN) {
                            while (advanceToNextToken() == TOKEN_VALUE) {
                                // All three points of a relative curve are offset from the same
                                // start because mCurrentPoint changes only after the curve is
                                // added; each pass needs six numbers or consumeValue throws.
                                consumeAndTransformPoint(tempPoint1, relative);
                                consumeAndTransformPoint(tempPoint2, relative);
                                consumeAndTransformPoint(tempPoint3, relative);
                                p.cubicTo(tempPoint1.x, tempPoint1.y, tempPoint2.x, tempPoint2.y, tempPoint3.x, tempPoint3.y);
                                // The current point becomes the end point of each curve.
                                mCurrentPoint.set(tempPoint3);
                            }
                        } else {
                            throw new ParseException("Relative commands require current point", mIndex);
                        }
                        break;

                    // Any other letter adds nothing; numbers following it are left unconsumed, so
                    // the next consumeCommand throws Expected command.
                    default:

                        break;

                    case 'Z':
                    case 'z':
                        // Closes the current contour and returns mCurrentPoint to its start.
                        p.close();
                        mCurrentPoint.set(startPoint);
                        break;

                }

            }

            return p;
        }

        /**
         * Skips separators such as spaces and commas, stopping without consuming at a letter,
         * digit, dot or minus; any letter, including an exponent e, is classed as a command by its
         * case.
         */
        private int advanceToNextToken() {
            while (mIndex < mLength) {
                char c = mPathString.charAt(mIndex);
                if ('a' <= c && c <= 'z') {
                    return mCurrentToken = TOKEN_RELATIVE_COMMAND;
                }
                if ('A' <= c && c <= 'Z') {
                    return mCurrentToken = TOKEN_ABSOLUTE_COMMAND;
                }
                if (('0' <= c && c <= '9') || c == '.' || c == '-') {
                    return mCurrentToken = TOKEN_VALUE;
                }
                mIndex++;
            }
            return mCurrentToken = TOKEN_EOF;
        }

        private char consumeCommand() throws ParseException {
            advanceToNextToken();

            if (mCurrentToken != TOKEN_RELATIVE_COMMAND && mCurrentToken != TOKEN_ABSOLUTE_COMMAND) {
                throw new ParseException("Expected command", mIndex);
            }

            // Consumes only the single command letter; its numbers are read by the caller's loop.
            return mPathString.charAt(mIndex++);
        }

        /**
         * Reads x then y; with relative set both are offset by the current point, so current
         * (100,50) with input 5,-3 gives (105,47).
         */
        private void consumeAndTransformPoint(PointF out, boolean relative) throws ParseException {
            out.x = transformX(consumeValue());
            out.y = transformY(consumeValue());

            if (relative) {
                out.x += mCurrentPoint.x;
                out.y += mCurrentPoint.y;
            }
        }

        private float consumeValue() throws ParseException {
            advanceToNextToken();

            if (mCurrentToken != TOKEN_VALUE) {
                throw new ParseException("Expected value", mIndex);
            }

            // first allows a minus only as the opening character, so 1-2 reads as 1 and leaves -2
            // for the next call; a second dot ends the number, so .5.5 yields .5 then .5.
            boolean first = true;
            boolean seenDot = false;
            int index = mIndex;

            // Scan digits, at most one dot and a leading minus sign
            while (index < mLength) {
                char c = mPathString.charAt(index);
                if (('0' <= c && c <= '9') || (c == '.' && !seenDot) || (c == '-' && first)) {
                    if (c == '.') {
                        seenDot = true;
                    }
                    first = false;
                } else {
                    break;
                }

                index++;
            }

            if (index == mIndex) {
                throw new ParseException("Expected value", mIndex);
            }

            String str = mPathString.substring(mIndex, index);
            float value;
            try {
                // A lone minus or dot passes the scan but fails here, reported as ParseException
                // at the number's start.
                value = Float.parseFloat(str);
            } catch (NumberFormatException e) {
                throw new ParseException("Invalid float value '" + str + "'.", mIndex);
            }

            // The cursor moves past the number only after it parses successfully.
            mIndex = index;
            return value;
        }
    }
}
