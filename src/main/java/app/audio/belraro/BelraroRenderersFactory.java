package app.audio.belraro;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import c.e.a.c.c0;
import c.e.a.c.e0;
import c.e.a.c.j0.i_2;
import c.e.a.c.j0.m_2;
import c.e.a.c.j0.v;
import c.e.a.c.l0.c_2;
import c.e.a.c.o0.e;
import c.e.a.c.o0.f;
import c.e.a.c.r0.k_2;
import c.e.a.c.w0.l_2;
import c.e.a.c.w0.q;

import com.evnovio.belraro.models.profile.Profile;

import java.util.ArrayList;

/**
 * Renderers factory that adds {@link BelraroAudioProcessor} to the audio renderer.
 */
public class BelraroRenderersFactory implements e0 {
    /**
     * Used for every renderer built by a(), whatever context a caller passes.
     */
    public final Context context;
    public final BelraroAudioProcessor processor;

    public BelraroRenderersFactory(Context context, Profile profile) {
        this.context = context;
        // One processor per factory, so every renderer set from a() shares this instance and its
        // state.
        this.processor = new BelraroAudioProcessor(profile);
    }

    protected void buildAudioRenderers(Context context, Handler eventHandler, c_2 drmSessionManager,
                                       m_2 eventListener, ArrayList<c0> out) {
        // The audio renderer gets only this processor in its processor array.
        out.add(new v(context, c.e.a.c.n0.c_2.a,
                drmSessionManager, false, eventHandler, eventListener,
                getDefaultAudioCapabilities(context), new c.e.a.c.j0.l_2[]{processor}));
    }

    protected void buildMetadataRenderers(Context context, e output, Looper outputLooper, ArrayList<c0> out) {
        out.add(new f(output, outputLooper));
    }

    protected void buildMiscellaneousRenderers(Context context, Handler eventHandler, ArrayList<c0> out) {
        out.add(new c.e.a.c.w0.r.b());
    }

    protected void buildTextRenderers(Context context, k_2 output, Looper outputLooper, int extensionRendererMode, ArrayList<c0> out) {
        out.add(new c.e.a.c.r0.l_2(output, outputLooper));
    }

    protected void buildVideoRenderers(Context context, int extensionRendererMode,
                                       c_2 drmSessionManager, boolean playClearSamplesWithoutKeys,
                                       Handler eventHandler, q eventListener, long allowedVideoJoiningTimeMs,
                                       ArrayList<c0> out) {
        out.add(new l_2(context, c.e.a.c.n0.c_2.a, allowedVideoJoiningTimeMs,
                drmSessionManager, playClearSamplesWithoutKeys, eventHandler, eventListener, 50));
    }

    @Override
    public c0[] a(Handler eventHandler,
                   q videoRendererEventListener,
                   m_2 audioRendererEventListener,
                   k_2 textRendererOutput,
                   e metadataRendererOutput,
                   c_2 drmSessionManager) {
        ArrayList<c0> renderersList = new ArrayList<>();
        if (drmSessionManager == null) drmSessionManager = null;
        // Renderers go into the list, and so into the returned array, in this order: video, audio,
        // text, metadata, miscellaneous.
        buildVideoRenderers(context, 0, drmSessionManager, false,
                eventHandler, videoRendererEventListener, 5000L, renderersList);
        buildAudioRenderers(context, eventHandler, drmSessionManager,
                audioRendererEventListener, renderersList);
        // Text and metadata output run on eventHandler's looper, so eventHandler must not be null.
        buildTextRenderers(context, textRendererOutput, eventHandler.getLooper(), 0, renderersList);
        buildMetadataRenderers(context, metadataRendererOutput, eventHandler.getLooper(), renderersList);
        buildMiscellaneousRenderers(context, eventHandler, renderersList);
        return renderersList.toArray(new c0[renderersList.size()]);
    }

    /**
     * Reads the HDMI encodings and channel count only while HDMI audio is plugged in; otherwise it
     * returns i_2.c_4.
     */
    protected i_2 getDefaultAudioCapabilities(Context context) {
        // Read the sticky HDMI audio plug broadcast without registering a receiver.
        Intent intent = context.registerReceiver(null, new IntentFilter("android.media.action.HDMI_AUDIO_PLUG"));
        // A plug state of 0, or a missing extra, counts as unplugged.
        if (intent != null && intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) != 0) {
            // The encodings array may be null if the broadcast lacks that extra; a missing channel
            // count becomes 0.
            return new i_2(intent.getIntArrayExtra("android.media.extra.ENCODINGS"),
                    intent.getIntExtra("android.media.extra.MAX_CHANNEL_COUNT", 0));
        }
        return i_2.c_4;
    }
}
