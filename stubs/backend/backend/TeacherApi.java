package backend;

/** Endpoints of the backend stand-in for the teachers tab, teacher list and profile, rating, quality courses, friends and posts (issue 6). */
final class TeacherApi {
    private TeacherApi() {
    }

    static void register(BackendServer server) {
    }
}
