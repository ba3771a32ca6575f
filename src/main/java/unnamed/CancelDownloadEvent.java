package unnamed;

/**
 * EventBus event that stops DownLoadService's scheduled update check.
 */
public class CancelDownloadEvent {
}
