/*
 * Crops each captured frame to the shape its output rotation calls for, scales it toward the
 * target resolution, then rotates and mirrors it so later stages receive a frame with rotation 0.
 * The public class only delegates to a private CropScaleFilter. That filter caches the crop and
 * scale geometry and recomputes it only when the target size, output rotation or input size
 * changes.
 */
package com.netease.nrtc.video.process;

import com.netease.nrtc.base.IntSize;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.utility.video.VideoUtils;
import com.netease.nrtc.video.channel.FrameTracer;
import com.netease.nrtc.video.resolution.Resolution;

public class PreprocessFilter extends FrameFilter {

    private final FrameFilter cropScale;

    public PreprocessFilter(FrameTracer logger) {
        this.cropScale = new CropScaleFilter(logger);
    }

    @Override
    VideoFrame apply(ProcessState state, VideoFrame videoFrame) {
        return cropScale.apply(state, videoFrame);
    }

    @Override
    void reset() {
    }

    private static class CropScaleFilter extends FrameFilter {

        private final FrameTracer logger;

        /**
         * Geometry cache keyed by the last target, rotation and input size; lastTargetSize starts
         * null, so the first frame computes the geometry.
         */
        private Resolution lastTargetSize;
        private int lastRotation;
        private int lastWidth;
        private int lastHeight;
        private int cropWidth;
        private int cropHeight;
        private int cropOffsetX;
        private int cropOffsetY;
        private int scaledWidth;
        private int scaledHeight;

        private CropScaleFilter(FrameTracer logger) {
            this.logger = logger;
        }

        @Override
        VideoFrame apply(ProcessState state, VideoFrame videoFrame) {
            int inputWidth = videoFrame.getBuffer().getWidth();
            int inputHeight = videoFrame.getBuffer().getHeight();

            // recalculate crop and scale sizes when the target, rotation or input size changes
            Resolution target = state.getTargetSize();
            int rotation = state.getOutputRotation();
            // The target is dereferenced here, so the state needs a target size set before it
            // reaches this stage.
            if (!target.equals(lastTargetSize)
                    || rotation != lastRotation
                    || inputWidth != lastWidth
                    || inputHeight != lastHeight) {
                IntSize crop = VideoUtils.calcCropSize(inputWidth, inputHeight, rotation);
                cropWidth = crop.getWidth();
                cropHeight = crop.getHeight();
                IntSize scale = VideoUtils.calcScaleSize(cropWidth, cropHeight, target.width, target.height);
                scaledWidth = scale.getWidth();
                scaledHeight = scale.getHeight();
                Trace.info("UnitPreprocess_", String.format(
                        "process video crop scale input (%d x %d) request (%d x %d) -> final (%d x %d)",
                        inputWidth, inputHeight, target.width, target.height, scaledWidth, scaledHeight));
                lastTargetSize = target;
                lastRotation = rotation;
                lastWidth = inputWidth;
                lastHeight = inputHeight;
                // The offsets centre the crop: a 1280x720 input cropped to 960x720 gives offsets
                // (160, 0), and an odd difference is floored by the shift.
                cropOffsetX = (inputWidth - cropWidth) >> 1;
                cropOffsetY = (inputHeight - cropHeight) >> 1;
            }

            // The same input is traced twice, once at rotation 0 and once at the frame's own
            // rotation.
            logger.trace("UnitPreprocess_FromCapture", state, videoFrame.getBuffer(), 0);
            logger.trace("UnitPreprocess_FromCapture", state, videoFrame.getBuffer(), videoFrame.getRotation());

            VideoFrame.Buffer scaleBuffer =
                    videoFrame.getBuffer().cropAndScale(cropOffsetX, cropOffsetY, cropWidth, cropHeight, scaledWidth, scaledHeight);
            logger.trace("UnitPreprocess_cropped", state, scaleBuffer, 0);

            // Camera rotation and mirror correction are combined: final rotation 90 with no full
            // mirror adds 270, so (90+270)%360 = 0, while a fully mirrored front camera gives 180.
            int preRotation = (state.getFinalRotation() + state.getMirrorRotation()) % 360;
            VideoFrame.Buffer rotatedBuffer = scaleBuffer.rotate(preRotation);
            logger.trace("UnitPreprocess_rotated_" + preRotation, state, rotatedBuffer, 0);

            boolean preMirror = state.isMirrored();
            // The first mirror flag is always false; only the second follows whether both mirror
            // axes are set.
            VideoFrame.Buffer mirrorBuffer = rotatedBuffer.mirror(false, preMirror);
            logger.trace("UnitPreprocess_mirror_" + preMirror, state, mirrorBuffer, 0);
            // The intermediates are released once the mirrored buffer exists; the returned frame
            // owns mirrorBuffer and keeps the input timestamp.
            rotatedBuffer.release();
            scaleBuffer.release();

            return new VideoFrame(mirrorBuffer, 0, videoFrame.getTimestampMs());
        }

        @Override
        void reset() {
        }
    }
}
