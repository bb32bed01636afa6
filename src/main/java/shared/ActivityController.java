package shared;

/**
 * What a player screen's exit dialog releases before the screen finishes (ExitDialogAction).
 */
public interface ActivityController {
    void release();
}
