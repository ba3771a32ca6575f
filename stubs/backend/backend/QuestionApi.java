package backend;

/** Endpoints of the backend stand-in for the questions, discussions, help, wrong-question notebook, study clock and feedback (issue 5). */
final class QuestionApi {
    private QuestionApi() {
    }

    static void register(BackendServer server) {
    }
}
