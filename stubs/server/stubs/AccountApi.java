/*
 * Part of the stand-in for the app's own API server (see ApiServer): accounts, the one-time codes
 * it "sends" by SMS, and sessions (the device's mbTrackID cookie, signed in by a login), with the
 * endpoints of the phone check, the code, password and Truecaller logins, the e-mail and social sign-ups,
 * the number update and change, the owner contact request, the sign-out and the seller's password
 * reset. State in memory; compiled with the tests and the start only.
 */
package stubs;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountApi {
    public static class Account {
        public final String id = UUID.randomUUID().toString();
        public String name = "";
        public String email = "";
        public String phone;
        public String password;
        public boolean whatsAppOptIn;
        public boolean emailVerified;
        /** Set once a code sent to the number (or Truecaller) proves it; a number set without one is not. */
        public boolean phoneVerified;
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
    /** The accounts whose owner contact requests were sent, in order. */
    public final List<Account> contactRequests = new CopyOnWriteArrayList<>();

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
        server.route("api/v1/account/create", this::create);
        server.route("api/v2/login/social/", this::socialLogin);
        server.route("api/v1/contact/activity", this::contact);
        server.route("api/v1/login/truecaller/", this::truecallerLogin);
        server.route("api/v1/logout", this::signOut);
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
        newCode(phone);
        return new ApiServer.Reply(200, "{\"status\":\"200\",\"statusCode\":11001,\"message\":\"OTP sent\"}");
    }

    /**
     * POST login with phone (or username: phone or e-mail) and otp or password. Success signs the
     * device in and answers the user with the _ud_login and _f_au headers.
     */
    private ApiServer.Reply login(ApiServer.Call call) {
        if ("number_change".equals(call.param("flow")))
            return changeNumber(call);
        Account account = find(call.param("phone") != null ? call.param("phone") : call.param("username"));
        String otp = call.param("otp");
        if (otp != null) {
            if (account == null || !otp.equals(codes.get(account.phone)))
                return reply(11002, "The code is wrong or has expired");
            codes.remove(account.phone);
            account.phoneVerified = true;
        } else if (account == null || account.password == null || !account.password.equals(call.param("password"))) {
            return reply(11004, "Wrong number or password");
        }
        return signIn(call, account, 200, "Success", "");
    }

    /** POST login/otp with flow=number_change: the signed-in account takes the number the code was sent to. */
    private ApiServer.Reply changeNumber(ApiServer.Call call) {
        String phone = call.param("phone");
        Account account = accountOf(call);
        if (phone == null || call.param("otp") == null || !call.param("otp").equals(codes.get(phone)))
            return reply(11002, "The code is wrong or has expired");
        if (account == null)
            return reply(11006, "Please login to change your number");
        if (accountsByPhone.containsKey(phone) && accountsByPhone.get(phone) != account)
            return reply(11005, "This number is registered with another account");
        codes.remove(phone);
        moveNumber(account, phone, true);
        return signIn(call, account, 200, "Success", "");
    }

    /** POST account/create with name, email and phone: a new account, signed in; a taken e-mail or number is reported. */
    private ApiServer.Reply create(ApiServer.Call call) {
        String email = call.param("email"), phone = call.param("phone");
        if (email == null || email.isEmpty() || phone == null || phone.isEmpty())
            return reply(10010, "Name, e-mail and number are required");
        if (byEmail(email) != null)
            return reply(10005, "An account with this e-mail already exists");
        if (accountsByPhone.containsKey(phone))
            return reply(10006, "An account with this number already exists");
        return signIn(call, add(call.param("name"), email, phone, null), 200, "Account created", "");
    }

    /**
     * POST login/social/{provider} with the profile's email, name and the number in use: the account
     * of that e-mail signs in (10007 with old_number and new_number when its number differs), or a
     * new one is made.
     */
    private ApiServer.Reply socialLogin(ApiServer.Call call) {
        String email = call.param("email"), phone = call.param("phone");
        if (email == null || email.isEmpty())
            return new ApiServer.Reply(200, "{\"status\":400,\"message\":\"The profile has no e-mail\"}");
        Account account = byEmail(email);
        if (account == null && accountsByPhone.containsKey(phone))
            return new ApiServer.Reply(200, "{\"status\":400,\"message\":\"An account with this number already exists\"}");
        if (account == null)
            return signIn(call, add(call.param("name"), email, phone, null), 200, "Success", "");
        if (phone == null || phone.isEmpty() || phone.equals(account.phone))
            return signIn(call, account, 200, "Success", "");
        return signIn(call, account, 10007, "This account is registered with another number",
                ",\"otherParams\":{\"old_number\":\"" + account.phone + "\",\"new_number\":\"" + phone + "\"}");
    }

    /** POST contact/activity: the signed-in user's request for an owner's contact, answered SENT. */
    private ApiServer.Reply contact(ApiServer.Call call) {
        Account account = accountOf(call);
        if (account == null)
            return new ApiServer.Reply(200, "{\"status\":401,\"message\":\"Please login\",\"data\":{},\"otherParams\":{}}");
        contactRequests.add(account);
        return new ApiServer.Reply(200, "{\"status\":200,\"message\":\"success\",\"data\":{\"message\":\"SENT\"},\"otherParams\":{}}");
    }

    /**
     * POST login/truecaller/{number} with the shared profile as JSON in "data": the account of the
     * number signs in, or a new one is made from the profile. A number that isn't an Indian mobile
     * (ten digits once the app drops "+91") signs in but is asked for a phone number.
     */
    private ApiServer.Reply truecallerLogin(ApiServer.Call call) {
        Map<?, ?> profile;
        try {
            profile = new Gson().fromJson(call.param("data"), Map.class);
        } catch (RuntimeException malformed) {
            profile = null;
        }
        if (profile == null)
            return new ApiServer.Reply(200, "{\"status\":400,\"message\":\"The Truecaller profile is missing\"}");
        String number = call.path.substring(call.path.lastIndexOf('/') + 1);
        boolean indian = number.matches("[0-9]{10}");
        String phone = indian ? "+91" + number : number;
        Account account = accountsByPhone.get(phone);
        if (account == null) {
            String name = (profile.get("firstName") + " " + (profile.get("lastName") == null ? "" : profile.get("lastName"))).trim();
            account = add(name, profile.get("email") == null ? "" : (String) profile.get("email"), phone, null);
        }
        account.phoneVerified = true;
        return signIn(call, account, 200, indian ? "Success" : "Phone number is required", "");
    }

    private Account byEmail(String email) {
        for (Account each : accountsByPhone.values())
            if (email != null && email.equalsIgnoreCase(each.email)) return each;
        return null;
    }

    /** Signs the device in to account and answers its user with the _ud_login and _f_au headers. */
    private ApiServer.Reply signIn(ApiServer.Call call, Account account, int statusCode, String message, String extra) {
        sessions.put(trackId(call), account);
        String user = "{\"id\":\"" + account.id + "\",\"name\":\"" + account.name + "\",\"phone\":\"" + account.phone
                + "\",\"email\":\"" + account.email + "\",\"user_type\":\"OWNER\",\"imageAvailable\":false,\"rmAvailable\":false"
                + ",\"isUserDisguiseOrNC\":" + account.disguised + ",\"premiumFilterEnabled\":false,\"premiumFilterEnabledResale\":false}";
        return new ApiServer.Reply(200, "{\"status\":200,\"statusCode\":" + statusCode + ",\"message\":\"" + message + "\",\"data\":" + user + extra + "}")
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
        moveNumber(account, phone, false);
        return reply(200, "Success");
    }

    /** The account takes the number; verified when a code sent to it proved it. */
    private void moveNumber(Account account, String phone, boolean verified) {
        accountsByPhone.remove(account.phone);
        account.phone = phone;
        account.phoneVerified = verified;
        accountsByPhone.put(phone, account);
    }

    /** A new random code for the phone, as if sent to it by SMS. */
    private void newCode(String phone) {
        codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
    }

    /** POST signout or logout: the device's session ends (the login cookie is left to the client). */
    private ApiServer.Reply signOut(ApiServer.Call call) {
        sessions.remove(trackId(call));
        return reply(200, "Signed out").header("_ud_login", "false");
    }

    /** The account a login names: its number (a bare one is taken as Indian) or its e-mail; null if none. */
    private Account find(String login) {
        if (login == null) return null;
        Account account = accountsByPhone.containsKey(login) ? accountsByPhone.get(login) : accountsByPhone.get("+91" + login);
        return account != null ? account : byEmail(login);
    }

    /** GET seller/password/otp?username=: a new code for the account's phone; answers its sellerId. */
    private ApiServer.Reply sendResetCode(ApiServer.Call call) {
        Account account = find(call.param("username"));
        if (account == null)
            return status(0, "No account with this number or e-mail", "");
        newCode(account.phone);
        return status(1, "Enter the code sent to your mobile number", ",\"data\":{\"sellerId\":\"" + account.id + "\"}");
    }

    /** GET seller/password/otp/validate?sellerId=&otp=: a right code lets this device set the password (the code stays for the change). */
    private ApiServer.Reply checkResetCode(ApiServer.Call call) {
        for (Account account : accountsByPhone.values()) {
            String otp = call.param("otp");
            if (account.id.equals(call.param("sellerId")) && otp != null && otp.equals(codes.get(account.phone))) {
                resets.put(trackId(call), account);
                return status(1, "Code verified", "");
            }
        }
        return status(0, "The code is wrong or has expired", "");
    }

    /** POST seller/password/change with sellerId, otp and password: for the account whose code this device verified. */
    private ApiServer.Reply changePassword(ApiServer.Call call) {
        Account account = resets.get(trackId(call));
        if (account == null || !account.id.equals(call.param("sellerId")) || call.param("otp") == null || !call.param("otp").equals(codes.get(account.phone)))
            return status(0, "Verify the code first", "");
        resets.remove(trackId(call));
        codes.remove(account.phone);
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
