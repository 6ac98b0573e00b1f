/*
 * Part of the stand-in for the app's own API server (see ApiServer): accounts, the one-time codes
 * it "sends" by SMS, and sessions (the device's mbTrackID cookie, signed in by a login), with the
 * endpoints of the phone check, the code and password logins, the number update, the sign-out
 * and the seller's password reset. State in memory; compiled with the tests and the start only.
 */
package stubs;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountApi {
    public static class Account {
        public final String id = UUID.randomUUID().toString();
        public String name = "";
        public String email = "";
        public String phone;
        public String password;
        public boolean whatsAppOptIn;
        public boolean disguised;

        Account(String phone) {
            this.phone = phone;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    public final Map<String, Account> accountsByPhone = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, Account> resets = new ConcurrentHashMap<>();

    AccountApi(ApiServer server) {
        server.route("api/v1/account/", this::check);
        server.route("api/v1/otp/send", this::sendCode);
        server.route("api/v1/login/otp", this::login);
        server.route("api/v1/login/password", this::login);
        server.route("api/v1/seller/login", this::login);
        server.route("api/v1/user/phone", this::updatePhone);
        server.route("api/v1/signout", this::signOut);
        server.route("api/v1/seller/password/otp", this::sendResetCode);
        server.route("api/v1/seller/password/otp/validate", this::checkResetCode);
        server.route("api/v1/seller/password/change", this::changePassword);
    }

    public Account add(String name, String email, String phone, String password) {
        Account account = new Account(phone);
        account.name = name;
        account.email = email;
        account.password = password;
        accountsByPhone.put(phone, account);
        return account;
    }

    /** The code last "sent" by SMS to phone, or null. */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The account signed in on the device that made the call (its mbTrackID cookie), or null. */
    public Account accountOf(ApiServer.Call call) {
        return sessions.get(trackId(call));
    }

    /** GET account/{phone}/check: 200 for a known number; with create=true a new one is made (10003). */
    private ApiServer.Reply check(ApiServer.Call call) {
        String[] parts = call.path.split("/");
        String phone = parts[parts.length - 2];
        if (accountsByPhone.containsKey(phone))
            return reply(200, "Account exists");
        if ("true".equals(call.param("create"))) {
            add("", "", phone, null).whatsAppOptIn = "true".equals(call.param("whatsAppOptIn"));
            return reply(10003, "Account created");
        }
        return reply(10002, "No account with this number");
    }

    /** POST otp/send: a new random code for the phone, kept until a login uses it. */
    private ApiServer.Reply sendCode(ApiServer.Call call) {
        String phone = call.param("phone");
        if (phone == null || phone.isEmpty())
            return new ApiServer.Reply(200, "{\"status\":\"400\",\"statusCode\":11010,\"message\":\"Phone number is required\"}");
        codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return new ApiServer.Reply(200, "{\"status\":\"200\",\"statusCode\":11001,\"message\":\"OTP sent\"}");
    }

    /**
     * POST login with phone (or username: phone or e-mail) and otp or password. Success signs the
     * device in and answers the user with the _ud_login and _f_au headers.
     */
    private ApiServer.Reply login(ApiServer.Call call) {
        Account account = find(call.param("phone") != null ? call.param("phone") : call.param("username"));
        String otp = call.param("otp");
        if (otp != null) {
            if (account == null || !otp.equals(codes.get(account.phone)))
                return reply(11002, "The code is wrong or has expired");
            codes.remove(account.phone);
        } else if (account == null || account.password == null || !account.password.equals(call.param("password"))) {
            return reply(11004, "Wrong number or password");
        }
        sessions.put(trackId(call), account);
        String user = "{\"id\":\"" + account.id + "\",\"name\":\"" + account.name + "\",\"phone\":\"" + account.phone
                + "\",\"email\":\"" + account.email + "\",\"user_type\":\"OWNER\",\"imageAvailable\":false,\"rmAvailable\":false"
                + ",\"isUserDisguiseOrNC\":" + account.disguised + ",\"premiumFilterEnabled\":false,\"premiumFilterEnabledResale\":false}";
        return new ApiServer.Reply(200, "{\"status\":200,\"statusCode\":200,\"message\":\"Success\",\"data\":" + user + "}")
                .header("_ud_login", "true")
                .header("_f_au", UUID.randomUUID().toString())
                .header("Set-Cookie", "_ud_login=true; Path=/");
    }

    /** POST user/phone: the signed-in account takes the number, unless another account has it. */
    private ApiServer.Reply updatePhone(ApiServer.Call call) {
        Account account = accountOf(call);
        String phone = call.param("phone");
        if (account == null)
            return reply(401, "Not signed in");
        if (phone == null || accountsByPhone.containsKey(phone))
            return reply(11005, "Mobile number already exists");
        accountsByPhone.remove(account.phone);
        account.phone = phone;
        accountsByPhone.put(phone, account);
        return reply(200, "Success");
    }

    /** POST signout: the device's session ends. */
    private ApiServer.Reply signOut(ApiServer.Call call) {
        sessions.remove(trackId(call));
        return reply(200, "Signed out").header("Set-Cookie", "_ud_login=false; Path=/");
    }

    /** The account a login names: its number (a bare one is taken as Indian) or its e-mail; null if none. */
    private Account find(String login) {
        if (login == null) return null;
        Account account = accountsByPhone.containsKey(login) ? accountsByPhone.get(login) : accountsByPhone.get("+91" + login);
        for (Account each : accountsByPhone.values())
            if (account == null && login.equalsIgnoreCase(each.email)) account = each;
        return account;
    }

    /** GET seller/password/otp?username=: a new code for the account's phone; answers its sellerId. */
    private ApiServer.Reply sendResetCode(ApiServer.Call call) {
        Account account = find(call.param("username"));
        if (account == null)
            return status(0, "No account with this number or e-mail", "");
        codes.put(account.phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return status(1, "Enter the code sent to your mobile number", ",\"data\":{\"sellerId\":\"" + account.id + "\"}");
    }

    /** GET seller/password/otp/validate?sellerId=&otp=: a right code lets this device set the password. */
    private ApiServer.Reply checkResetCode(ApiServer.Call call) {
        for (Account account : accountsByPhone.values()) {
            String otp = call.param("otp");
            if (account.id.equals(call.param("sellerId")) && otp != null && otp.equals(codes.get(account.phone))) {
                codes.remove(account.phone);
                resets.put(trackId(call), account);
                return status(1, "Code verified", "");
            }
        }
        return status(0, "The code is wrong or has expired", "");
    }

    /** GET seller/password/change?password=: for the account whose code this device verified. */
    private ApiServer.Reply changePassword(ApiServer.Call call) {
        Account account = resets.remove(trackId(call));
        if (account == null)
            return status(0, "Verify the code first", "");
        account.password = call.param("password");
        return status(1, "Password changed", "");
    }

    private static ApiServer.Reply status(int sts, String message, String more) {
        return new ApiServer.Reply(200, "{\"sts\":" + sts + ",\"msg\":\"" + message + "\"" + more + "}");
    }

    private static ApiServer.Reply reply(int statusCode, String message) {
        return new ApiServer.Reply(200, "{\"status\":200,\"statusCode\":" + statusCode + ",\"message\":\"" + message + "\"}");
    }

    private static String trackId(ApiServer.Call call) {
        String cookie = call.headers.getOrDefault("cookie", "");
        for (String part : cookie.split(";"))
            if (part.trim().startsWith("mbTrackID=")) return part.trim().substring("mbTrackID=".length());
        return "";
    }
}
