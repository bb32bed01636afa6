/*
 * Builds ExoPlayer's renderers by hand, one of each kind, with extension renderers off.
 * createRenderers calls the build methods in a fixed order: video, audio, text, metadata, then
 * camera motion. Each appends to one list, so the returned array keeps that order. Every renderer
 * gets the context stored at construction. The single audio renderer carries the factory's one
 * BelraroAudioProcessor as its only audio processor, with output capabilities taken from the HDMI
 * plug state.
 */
package app.audio.belraro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.spherical.CameraMotionRenderer;

import com.evnovio.belraro.models.profile.Profile;

import java.util.ArrayList;

/**
 * Renderers factory that adds {@link BelraroAudioProcessor} to the audio renderer.
 */
public class BelraroRenderersFactory implements RenderersFactory {
    /**
     * Used for every renderer built by createRenderers(), whatever context a caller passes.
     */
    public final Context context;
    /**
     * Passed to every audio renderer this factory builds, so renderers from repeated
     * createRenderers calls share its buffers and its configuration.
     */
    public final BelraroAudioProcessor processor;

    public BelraroRenderersFactory(Context context, Profile profile) {
        this.context = context;
        // One processor per factory, so every renderer set from createRenderers() shares this instance and its
        // state.
        this.processor = new BelraroAudioProcessor(profile);
    }

    /**
     * Adds one audio renderer using the default codec selector; drmSessionManager is accepted but
     * not handed to the renderer, and the processor array holds only the Belraro processor.
     */
    protected void buildAudioRenderers(Context context, Handler eventHandler, DrmSessionManager drmSessionManager,
                                       AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
        out.add(new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT,
                eventHandler, eventListener,
                getDefaultAudioCapabilities(context), new AudioProcessor[]{processor}));
    }

    protected void buildMetadataRenderers(Context context, MetadataOutput output, Looper outputLooper, ArrayList<Renderer> out) {
        // Metadata is delivered to output on outputLooper; context is unused.
        out.add(new MetadataRenderer(output, outputLooper));
    }

    protected void buildMiscellaneousRenderers(Context context, Handler eventHandler, ArrayList<Renderer> out) {
        // The camera motion renderer takes no arguments; context and eventHandler are unused.
        out.add(new CameraMotionRenderer());
    }

    protected void buildTextRenderers(Context context, TextOutput output, Looper outputLooper, int extensionRendererMode, ArrayList<Renderer> out) {
        // extensionRendererMode is ignored; only the built-in text renderer is added.
        out.add(new TextRenderer(output, outputLooper));
    }

    protected void buildVideoRenderers(Context context, int extensionRendererMode,
                                       DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys,
                                       Handler eventHandler, VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs,
                                       ArrayList<Renderer> out) {
        // Uses the default codec selector and ExoPlayer's default threshold for notifying dropped
        // frames; extensionRendererMode and drmSessionManager are not used here.
        out.add(new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT, allowedVideoJoiningTimeMs,
                playClearSamplesWithoutKeys, eventHandler, eventListener, DefaultRenderersFactory.MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY));
    }

    /**
     * ExoPlayer's createRenderers; its renderers take no DRM session manager.
     */
    @Override
    public Renderer[] createRenderers(Handler eventHandler,
                                      VideoRendererEventListener videoRendererEventListener,
                                      AudioRendererEventListener audioRendererEventListener,
                                      TextOutput textRendererOutput,
                                      MetadataOutput metadataRendererOutput) {
        return createRenderers(eventHandler, videoRendererEventListener, audioRendererEventListener,
                textRendererOutput, metadataRendererOutput, null);
    }

    public Renderer[] createRenderers(Handler eventHandler,
                   VideoRendererEventListener videoRendererEventListener,
                   AudioRendererEventListener audioRendererEventListener,
                   TextOutput textRendererOutput,
                   MetadataOutput metadataRendererOutput,
                   DrmSessionManager drmSessionManager) {
        ArrayList<Renderer> renderersList = new ArrayList<>();
        // Extension mode is always off, clear samples without keys are not played, and the joining
        // time is ExoPlayer's default.
        buildVideoRenderers(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF, drmSessionManager, false,
                eventHandler, videoRendererEventListener, DefaultRenderersFactory.DEFAULT_ALLOWED_VIDEO_JOINING_TIME_MS, renderersList);
        buildAudioRenderers(context, eventHandler, drmSessionManager,
                audioRendererEventListener, renderersList);
        // Text and metadata are delivered on eventHandler's looper, so eventHandler must not be
        // null.
        buildTextRenderers(context, textRendererOutput, eventHandler.getLooper(), DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF, renderersList);
        buildMetadataRenderers(context, metadataRendererOutput, eventHandler.getLooper(), renderersList);
        buildMiscellaneousRenderers(context, eventHandler, renderersList);
        return renderersList.toArray(new Renderer[renderersList.size()]);
    }

    /**
     * Reads the HDMI encodings and channel count only while HDMI audio is plugged in; otherwise it
     * returns AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES.
     */
    protected AudioCapabilities getDefaultAudioCapabilities(Context context) {
        // Read the sticky HDMI audio plug broadcast without registering a receiver.
        Intent intent = context.registerReceiver(null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG"));
        // The plug state extra defaults to 0 when absent, which counts as unplugged, as does a
        // null sticky intent.
        if (intent != null && intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) != 0) {
            // A missing channel-count extra is read as 0.
            return new AudioCapabilities(intent.getIntArrayExtra("android.media.extra.ENCODINGS"),
                    intent.getIntExtra("android.media.extra.MAX_CHANNEL_COUNT", 0));
        }
        return AudioCapabilities.DEFAULT_AUDIO_CAPABILITIES;
    }
}
