/*
 * Draws a dashed, depth-tested line from a unit to its locked target, or to a point ahead along
 * its direction, straight into the renderer's pixel and depth buffers. render projects both ends
 * through the camera and clips them against the near and far planes. clipSegment then cuts the
 * screen segment to the current vertical slice and the screen height, and drawDashedLine walks it
 * with a Bresenham stepper. The unit's tracerFrames counts down once per frame on slice 0 and
 * grows a visible window kept in visibleStart and visibleLength. startPoint, endPoint, clipStart
 * and clipEnd are static scratch shared by every instance, so each render call overwrites them.
 */
package unnamed;

import engine.Renderer;

public final class Tracer implements Drawable {
    public int ownerId;
    public GameEntity unit;
    /**
     * Created by the first constructor, so render relies on at least one Tracer having been
     * constructed.
     */
    public static Vec3 startPoint;
    public static Vec3 endPoint;
    /**
     * Moves by 3 mod 10 on each drawDashedLine call, so successive draws start the pattern at 3,
     * 6, 9, 2, and so on.
     */
    private int dashPhase = 0;
    /**
     * dashCycle is also the distance from a dash colour to its blend colour in dashColors, whose
     * 20 entries are two halves of 10.
     */
    private static int dashLength = 5;
    private static int dashCycle = 10;
    /**
     * Step indices along the line between which pixels may light; visibleLength is used as the end
     * index, not as a count.
     */
    private int visibleStart = 0;
    private int visibleLength = 0;
    private static Vec3 clipStart = new Vec3();
    private static Vec3 clipEnd = new Vec3();
    public static int[] dashColors = {16748143, 16752754, 16756343, 16760953, 16765054, 16768385, 16770692, 16772761, 16774850, 16775905, 12534845, 12537918, 12541505, 12546882, 12550468, 12555077, 12558151, 12560968, 12563018, 12564588};
    /**
     * Set when render swaps the endpoints, so the window is measured from the other end of the
     * walk.
     */
    public boolean reversed;

    public Tracer(GameEntity unit) {
        this.unit = unit;

        if (startPoint == null) {
            startPoint = new Vec3();
            endPoint = new Vec3();
        }
    }

    /**
     * The unit's tracerFrames counts frames down. While it is above 3 only the visible end grows; in
     * its last three frames the start moves too, so the lit part slides along the line. At zero
     * the window resets to 0..3 and nothing is drawn.
     */
    public final void render(Renderer renderer, int slice) throws Exception {
        int sliceBaseOffset;
        // The reset repeats on every slice while the countdown is zero.
        if (this.unit.tracerFrames <= 0) {
            visibleLength = 3;
            visibleStart = 0;
            return;
        }
        // The window and the countdown move once per frame, on the first slice.
        if (slice == 0) {
            // Trace from visibleLength 3 and tracerFrames 5: the length goes to 11 and then 19,
            // and over the last three frames it goes 27, 35, 43 while the start goes 8, 16, 24.
            if (this.unit.tracerFrames > 3) {
                visibleLength += 8;
            } else {
                visibleLength += 8;
                visibleStart += 8;
            }
            this.unit.tracerFrames--;
        }
        Camera camera = renderer.camera;
        startPoint.valueX = this.unit.position.x;
        startPoint.valueY = this.unit.position.y;
        // The start height is three quarters of baseScale above height for a Character and half of
        // baseScale for any other unit.
        startPoint.valueZ = this.unit instanceof Character ? this.unit.height + this.unit.baseScale * 3 / 4 : this.unit.height + (this.unit.baseScale >> 1);
        if (this.unit.lockedTarget != null) {
            endPoint.valueX = this.unit.lockedTarget.position.x;
            endPoint.valueY = this.unit.lockedTarget.position.y;
            endPoint.valueZ = this.unit.lockedTarget.height + (this.unit.lockedTarget.baseScale >> 1);
        } else {
            // Without a target, the end lies 256 direction steps ahead at the unit's mid-height.
            endPoint.valueX = this.unit.position.x + this.unit.direction.x * 256;
            endPoint.valueY = this.unit.position.y + this.unit.direction.y * 256;
            endPoint.valueZ = this.unit.height + (this.unit.baseScale >> 1);
        }
        // Camera-relative coordinates are shifted right by 11 before the rotation below.
        int viewCenterX = startPoint.valueX - camera.x >> 11;
        int viewCenterY = startPoint.valueY - camera.y >> 11;
        int viewEndX = endPoint.valueX - camera.x >> 11;
        int viewEndY = endPoint.valueY - camera.y >> 11;
        // Rotating by the camera's sin and cos yields the lateral coordinates of start and end in
        // distToCamera and sidewaysOffset, and their depths in distFromCamera and topScreenY; the
        // code below uses them in those roles.
        int distToCamera = viewCenterX * camera.sin + viewCenterY * camera.cos >> 10;
        int distFromCamera = -(viewCenterY * camera.sin - viewCenterX * camera.cos) >> 10;
        int sidewaysOffset = viewEndX * camera.sin + viewEndY * camera.cos >> 10;
        int topScreenY = -(viewEndY * camera.sin - viewEndX * camera.cos) >> 10;
        // skip the tracer when both ends lie beyond the same depth plane
        if (distFromCamera > camera.nearPlane || topScreenY > camera.nearPlane) {
            if (distFromCamera < camera.farPlane || topScreenY < camera.farPlane) {
                // Near clip: the lateral value is interpolated to the near plane. For start depth
                // 0, end depth 100 and nearPlane 10, the start moves 10% of the way toward the
                // end.
                if (distFromCamera <= camera.nearPlane) {
                    distToCamera = sidewaysOffset - (sidewaysOffset - distToCamera) * (topScreenY - camera.nearPlane) / (topScreenY - distFromCamera);
                    distFromCamera = camera.nearPlane;
                } else if (topScreenY <= camera.nearPlane) {
                    sidewaysOffset = distToCamera - (distToCamera - sidewaysOffset) * (distFromCamera - camera.nearPlane) / (distFromCamera - topScreenY);
                    topScreenY = camera.nearPlane;
                }
                // After the far clip both depths lie between nearPlane and farPlane before they
                // index the camera tables.
                if (distFromCamera >= camera.farPlane) {
                    distToCamera = sidewaysOffset - (sidewaysOffset - distToCamera) * (topScreenY - camera.farPlane) / (topScreenY - distFromCamera);
                    distFromCamera = camera.farPlane;
                } else if (topScreenY >= camera.farPlane) {
                    sidewaysOffset = distToCamera - (distToCamera - sidewaysOffset) * (distFromCamera - camera.farPlane) / (distFromCamera - topScreenY);
                    topScreenY = camera.farPlane;
                }
                // Screen x is halfWidth plus the lateral value times inverseHarmonics at that
                // depth, shifted right by 8.
                int leftScreenX = renderer.halfWidth + (distToCamera * camera.inverseHarmonics[distFromCamera] >> 8);
                int rightScreenX = renderer.halfWidth + (sidewaysOffset * camera.inverseHarmonics[topScreenY] >> 8);
                // Skipped when both ends fall beyond the same side of the screen.
                if ((leftScreenX >= 0 || rightScreenX >= 0) && (leftScreenX <= renderer.width || rightScreenX <= renderer.width)) {
                    int toX;
                    int toY;
                    // order the endpoints left to right and remember whether they were swapped
                    if (leftScreenX > rightScreenX) {
                        int temp = leftScreenX;
                        leftScreenX = rightScreenX;
                        rightScreenX = temp;
                        temp = topScreenY;
                        topScreenY = distFromCamera;
                        distFromCamera = temp;
                        // toX and toY hold world heights for the left and right ends, not x or y.
                        toX = endPoint.valueZ;
                        toY = startPoint.valueZ;
                        this.reversed = true;
                    } else {
                        toX = startPoint.valueZ;
                        toY = endPoint.valueZ;
                        this.reversed = false;
                    }
                    int cameraHeight = 0;
                    // The column index x/2 is clamped to 0..halfWidth-1, the range it reads from
                    // camera.outputBuffer; sliceBaseOffset below does the same for the right end.
                    if ((cameraHeight = leftScreenX >> 1) < 0) {
                        cameraHeight = 0;
                    }
                    if (cameraHeight >= renderer.halfWidth) {
                        cameraHeight = renderer.halfWidth - 1;
                    }
                    if ((sliceBaseOffset = rightScreenX >> 1) < 0) {
                        sliceBaseOffset = 0;
                    }
                    if (sliceBaseOffset >= renderer.halfWidth) {
                        sliceBaseOffset = renderer.halfWidth - 1;
                    }
                    // Screen y is height minus the height difference to the camera times harmonics
                    // at that depth, shifted right by 16, minus the outputBuffer entry for the
                    // column.
                    int startScreenY = renderer.height - ((toX - camera.z) * camera.harmonics[distFromCamera] >> 16) - camera.outputBuffer[cameraHeight];
                    int endScreenY = renderer.height - ((toY - camera.z) * camera.harmonics[topScreenY] >> 16) - camera.outputBuffer[sliceBaseOffset];
                    // ramp at each depth becomes that end's z for the depth test, and false means
                    // the line misses this slice.
                    if (!Tracer.clipSegment(renderer, slice, leftScreenX, startScreenY, rightScreenX, endScreenY, camera.ramp[distFromCamera], camera.ramp[topScreenY], clipStart, clipEnd)) {
                        return;
                    }
                    this.drawDashedLine(renderer, clipStart, clipEnd);
                }
            }
        }
    }

    // Clips the segment to the given slice and the screen height; x ends up relative to the slice.
    private static boolean clipSegment(Renderer renderer, int slice, int xStart, int yStart, int xEnd, int yEnd, byte zStart, byte zEnd, Vec3 outStart, Vec3 outEnd) {
        // The slice covers columns [slice*sliceWidth, (slice+1)*sliceWidth); with sliceWidth 60,
        // slice 1 covers 60..119.
        int sliceLeft = slice * renderer.sliceWidth;
        int sliceRight = (slice + 1) * renderer.sliceWidth;
        outStart.valueX = xStart;
        outStart.valueY = yStart;
        outStart.valueZ = zStart;
        outEnd.valueX = xEnd;
        outEnd.valueY = yEnd;
        outEnd.valueZ = zEnd;
        // This expects start x <= end x, which render's swap guarantees, so only the start is
        // clipped on the left and only the end on the right.
        if (outStart.valueX < sliceLeft && outEnd.valueX < sliceLeft) {
            return false;
        }
        if (outStart.valueX < sliceLeft) {
            // z and y are interpolated before x is overwritten, because both formulas need the old
            // x.
            outStart.valueZ = outEnd.valueZ - (outEnd.valueZ - outStart.valueZ) * (outEnd.valueX - sliceLeft) / (outEnd.valueX - outStart.valueX);
            outStart.valueY = outEnd.valueY - (outEnd.valueY - outStart.valueY) * (outEnd.valueX - sliceLeft) / (outEnd.valueX - outStart.valueX);
            outStart.valueX = sliceLeft;
        }
        if (outStart.valueX >= sliceRight && outEnd.valueX >= sliceRight) {
            return false;
        }
        if (outEnd.valueX >= sliceRight) {
            // The end clips to sliceRight - 1, the last column inside the slice.
            outEnd.valueZ = outStart.valueZ + (outEnd.valueZ - outStart.valueZ) * (sliceRight - 1 - outStart.valueX) / (outEnd.valueX - outStart.valueX);
            outEnd.valueY = outStart.valueY + (outEnd.valueY - outStart.valueY) * (sliceRight - 1 - outStart.valueX) / (outEnd.valueX - outStart.valueX);
            outEnd.valueX = sliceRight - 1;
        }
        // y is not ordered, so either end may be clipped at the top or the bottom.
        if (outStart.valueY < 0 && outEnd.valueY < 0) {
            return false;
        }
        if (outStart.valueY < 0) {
            outStart.valueZ = outEnd.valueZ - (outEnd.valueZ - outStart.valueZ) * outEnd.valueY / (outEnd.valueY - outStart.valueY);
            outStart.valueX = outEnd.valueX - (outEnd.valueX - outStart.valueX) * outEnd.valueY / (outEnd.valueY - outStart.valueY);
            outStart.valueY = 0;
        }
        if (outEnd.valueY < 0) {
            outEnd.valueZ = outStart.valueZ + (outEnd.valueZ - outStart.valueZ) * outStart.valueY / (outStart.valueY - outEnd.valueY);
            outEnd.valueX = outStart.valueX + (outEnd.valueX - outStart.valueX) * outStart.valueY / (outStart.valueY - outEnd.valueY);
            outEnd.valueY = 0;
        }
        if (outStart.valueY >= renderer.height && outEnd.valueY >= renderer.height) {
            return false;
        }
        if (outStart.valueY >= renderer.height) {
            outStart.valueZ = outEnd.valueZ - (outEnd.valueZ - outStart.valueZ) * (renderer.height - 1 - outEnd.valueY) / (outStart.valueY - outEnd.valueY);
            outStart.valueX = outEnd.valueX - (outEnd.valueX - outStart.valueX) * (renderer.height - 1 - outEnd.valueY) / (outStart.valueY - outEnd.valueY);
            outStart.valueY = renderer.height - 1;
        }
        if (outEnd.valueY >= renderer.height) {
            outEnd.valueZ = outStart.valueZ + (outEnd.valueZ - outStart.valueZ) * (renderer.height - 1 - outStart.valueY) / (outEnd.valueY - outStart.valueY);
            outEnd.valueX = outStart.valueX + (outEnd.valueX - outStart.valueX) * (renderer.height - 1 - outStart.valueY) / (outEnd.valueY - outStart.valueY);
            outEnd.valueY = renderer.height - 1;
        }
        // x becomes slice-local, because each buffer row is sliceWidth wide.
        outStart.valueX -= sliceLeft;
        outEnd.valueX -= sliceLeft;
        return true;
    }

    // Bresenham walk along the major axis, depth-tested, drawing a dashed colour pattern.
    private void drawDashedLine(Renderer renderer, Vec3 start, Vec3 end) {
        // In the steep branch offsetX counts rows and offsetY columns; in the shallow branch they
        // are the other way round.
        int offsetX = 0;
        int offsetY = 0;
        int dashCycleCounter = dashCycle;
        int stepCount = 0;
        // The reversed window is measured back from this length.
        int totalLength = MathUtil.lengthBetween(start, end);
        if (renderer.slices > 1) {
            // Step counts restart from each slice's clipped start, so with several slices the
            // window is opened to the whole line; the fields keep these values, and later frames
            // grow from them.
            visibleStart = 0;
            visibleLength = 0x10000;
        }
        int deltaX = end.valueX - start.valueX;
        int deltaY = end.valueY - start.valueY;
        int deltaZ = end.valueZ - start.valueZ;
        int stepX = deltaX >= 0 ? 1 : -1;
        int stepY = deltaY >= 0 ? 1 : -1;
        int absDeltaX = Math.abs(deltaX);
        int absDeltaY = Math.abs(deltaY);
        dashPhase = (dashPhase + 3) % Tracer.dashCycle;
        int dashCounter = dashPhase;
        if (absDeltaX >= absDeltaY) {
            if (absDeltaX == 0) {
                return;
            }
            // Standard integer Bresenham: each column step chooses between a straight and a
            // diagonal move by the sign of errorTerm.
            int errorTerm = (absDeltaY - absDeltaX) * 2;
            int straightStep = absDeltaY * 2;
            int diagonalStep = (absDeltaY - absDeltaX) * 2;
            int zAccumulator = start.valueZ << 16;
            // z is carried as 16.16 fixed point and stepped once per column.
            int zStep = absDeltaX != 0 ? (deltaZ << 16) / absDeltaX : 0;
            int iteration = 0;
            while (iteration < absDeltaX) {
                // The counter runs down from dashPhase, then the gap lasts while dashCycleCounter
                // goes from 10 to -1. After that each dash lights 6 steps (counter 5..0) followed
                // by 10 dark steps; with dashPhase 3 the first dash is 3 steps long.
                dashCounter--;
                if (dashCounter < 0) {
                    dashCycleCounter--;
                    if (dashCycleCounter < 0) {
                        dashCycleCounter = dashCycle;
                        dashCounter = dashLength;
                    }
                }
                int pixelIndex = start.valueX + offsetX + (start.valueY + offsetY) * renderer.sliceWidth;
                int currentDepth = (zAccumulator >> 16) - 5;
                // A pixel lights when its depth, biased by 5, is not behind the stored depth, it
                // is inside a dash, and its step lies in the window. Forward, that means
                // visibleStart..visibleLength; reversed, it means totalLength -
                // visibleLength..totalLength - visibleStart.
                if (currentDepth <= renderer.zBuffer[pixelIndex] && dashCounter >= 0 && (!reversed && stepCount >= visibleStart && stepCount <= visibleLength || reversed && stepCount <= totalLength - visibleStart && stepCount >= totalLength - visibleLength)) {
                    renderer.pixels[pixelIndex] = dashColors[dashCounter];
                    // For counters 1..6 the pixel one row below is mixed with the matching colour
                    // from the second half of dashColors, if that pixel is inside the buffer.
                    if (dashCounter < 7 && dashCounter > 0 && pixelIndex + renderer.sliceWidth < renderer.pixels.length) {
                        int blendA = renderer.pixels[pixelIndex + renderer.sliceWidth];
                        int blendB = dashColors[dashCounter + dashCycle];
                        renderer.pixels[pixelIndex + renderer.sliceWidth] = blendA + blendB + ((blendA ^ blendB) & 0x10101) >> 1;
                    }
                    // Storing the depth makes later fragments behind this one fail the test.
                    renderer.zBuffer[pixelIndex] = (byte)currentDepth;
                }
                zAccumulator += zStep;
                if (errorTerm > 0) {
                    errorTerm += diagonalStep;
                    offsetX += stepX;
                    offsetY += stepY;
                } else {
                    errorTerm += straightStep;
                    offsetX += stepX;
                }
                stepCount++;
                iteration++;
            }
        } else {
            // absDeltaY is greater than absDeltaX here, so it cannot be zero and the division
            // below is defined.
            int errorTerm = (absDeltaX - absDeltaY) * 2;
            int straightStep = absDeltaX * 2;
            int diagonalStep = (absDeltaX - absDeltaY) * 2;
            int zAccumulator = start.valueZ << 16;
            int detail = (deltaZ << 16) / absDeltaY;
            int iteration = 0;
            while (iteration < absDeltaY) {
                dashCounter--;
                if (dashCounter < 0) {
                    dashCycleCounter--;
                    if (dashCycleCounter < 0) {
                        dashCycleCounter = dashCycle;
                        dashCounter = dashLength;
                    }
                }
                // offsetY is the column and offsetX the row in this branch.
                int pixelIndex = start.valueX + offsetY + (start.valueY + offsetX) * renderer.sliceWidth;
                int currentDepth = (zAccumulator >> 16) - 5;
                if (currentDepth <= renderer.zBuffer[pixelIndex] && dashCounter >= 0 && (!reversed && stepCount >= visibleStart && stepCount <= visibleLength || reversed && stepCount <= totalLength - visibleStart && stepCount >= totalLength - visibleLength)) {
                    renderer.pixels[pixelIndex] = dashColors[dashCounter];
                    // Here the blended neighbour is the pixel to the right, in the same row.
                    if (dashCounter < 7 && dashCounter > 0 && (pixelIndex + 1) % renderer.sliceWidth != 0) {
                        int blendA = renderer.pixels[pixelIndex + 1];
                        int blendB = dashColors[dashCounter + dashCycle];
                        renderer.pixels[pixelIndex + 1] = blendA + blendB + ((blendA ^ blendB) & 0x10101) >> 1;
                    }
                    renderer.zBuffer[pixelIndex] = (byte)currentDepth;
                }
                zAccumulator += detail;
                if (errorTerm > 0) {
                    errorTerm += diagonalStep;
                    offsetY += stepX;
                } else {
                    errorTerm += straightStep;
                }
                // A steep line moves one row on every step; only the column step depends on
                // errorTerm.
                offsetX += stepY;
                stepCount++;
                iteration++;
            }
        }
    }
}
