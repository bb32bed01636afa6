package app.recording;

/**
 * Held by RecordsRepository.store; nothing reads it.
 */
public class RecordStore {
}
