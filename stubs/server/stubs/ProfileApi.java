/*
 * Part of the stand-in for the app's own API server (see ApiServer): the signed-in account's
 * profile, its WhatsApp-alert opt-in and the verification e-mail, answered from the account's state
 * in AccountApi. Compiled with the tests and the start only.
 */
package stubs;

public class ProfileApi {
    private final AccountApi accounts;

    ProfileApi(ApiServer server) {
        accounts = server.accounts;
        server.route("api/v1/user/profile", this::profile);
        server.route("api/v1/user/whatsapp-alert", this::whatsAppAlert);
        server.route("api/v1/user/", this::verificationEmail);
    }

    /** GET user/profile: who is signed in and what of theirs is verified. */
    private ApiServer.Reply profile(ApiServer.Call call) {
        AccountApi.Account account = accounts.accountOf(call);
        if (account == null)
            return new ApiServer.Reply(401, "{\"status\":401,\"message\":\"Not signed in\"}");
        return new ApiServer.Reply(200, "{\"status\":200,\"data\":{\"name\":\"" + account.name + "\",\"phone\":\"" + account.phone
                + "\",\"email\":\"" + account.email + "\",\"phoneVerified\":" + account.phoneVerified
                + ",\"emailVerified\":" + account.emailVerified + "}}");
    }

    /** GET the opt-in, or POST enabled=true|false to change it; only for a signed-in account. */
    private ApiServer.Reply whatsAppAlert(ApiServer.Call call) {
        AccountApi.Account account = accounts.accountOf(call);
        if (account == null)
            return new ApiServer.Reply(200, "{\"status\":401,\"message\":\"Please log in again to change your alerts\"}");
        if ("POST".equals(call.method))
            account.whatsAppOptIn = "true".equals(call.param("enabled"));
        return new ApiServer.Reply(200, "{\"status\":200,\"data\":{\"enabled\":" + account.whatsAppOptIn + "}}");
    }

    /** POST user/{id}/verification-email: a link "sent" to the signed-in account's own address. */
    private ApiServer.Reply verificationEmail(ApiServer.Call call) {
        AccountApi.Account account = accounts.accountOf(call);
        if (account == null || !call.path.equals("api/v1/user/" + account.id + "/verification-email") || account.email.isEmpty())
            return new ApiServer.Reply(200, "{\"status\":\"failure\",\"message\":\"No e-mail to verify\"}");
        return new ApiServer.Reply(200, "{\"status\":\"success\",\"message\":\"We sent a link to " + account.email + "\"}");
    }
}
