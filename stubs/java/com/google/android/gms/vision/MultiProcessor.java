/*
 * Stand-in for Mobile Vision's MultiProcessor (see Frame): one Tracker per detected item, made by
 * the factory when the item's id first shows; told of each update, of frames that miss the item,
 * and done once the item has been missing for more than maxGapFrames frames.
 */
package com.google.android.gms.vision;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

public class MultiProcessor<T> implements Detector.Processor<T> {

    private final Factory<T> factory;
    private final int maxGapFrames;
    private final SparseArray<Tracked> trackers = new SparseArray<>();

    private MultiProcessor(Factory<T> factory, int maxGapFrames) {
        this.factory = factory;
        this.maxGapFrames = maxGapFrames;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            seen.add(id);
            Tracked tracked = trackers.get(id);
            if (tracked == null) {
                tracked = new Tracked(factory.create(item));
                trackers.put(id, tracked);
                tracked.tracker.onNewItem(id, item);
            }
            tracked.gap = 0;
            tracked.tracker.onUpdate(detections, item);
        }
        for (int i = trackers.size() - 1; i >= 0; i--) {
            if (seen.contains(trackers.keyAt(i))) {
                continue;
            }
            Tracked tracked = trackers.valueAt(i);
            if (++tracked.gap > maxGapFrames) {
                tracked.tracker.onDone();
                trackers.removeAt(i);
            } else {
                tracked.tracker.onMissing(detections);
            }
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).tracker.onDone();
        }
        trackers.clear();
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;
        private int maxGapFrames = 3;

        public Builder(Factory<T> factory) {
            if (factory == null) {
                throw new IllegalArgumentException("No factory supplied.");
            }
            this.factory = factory;
        }

        /**
         * A negative maxGapFrames is stored as given in this stub, while Mobile Vision's
         * MultiProcessor.Builder throws IllegalArgumentException for it.
         */
        public Builder<T> setMaxGapFrames(int maxGapFrames) {
            this.maxGapFrames = maxGapFrames;
            return this;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory, maxGapFrames);
        }
    }

    private final class Tracked {
        final Tracker<T> tracker;
        int gap;

        Tracked(Tracker<T> tracker) {
            this.tracker = tracker;
        }
    }
}
