/* Part of the backend stand-in: the SMS codes for registering, resetting a password and binding
 * a mobile. A code is recorded in the store instead of being sent. */
package stubserver;

import org.json.JSONObject;

class SmsRoutes {

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1[0-9]{10}");
    }

    static void register(Backend backend) {
        backend.route("/v3/profile/send-mobile-auth-token.html", (req, store) -> {
            String mobile = req.get("mobile");
            if (!isMobile(mobile)) {
                return Backend.fail("手机号格式不正确");
            }
            if (store.find("users", "mobile", mobile) != null) {
                return Backend.fail("该手机号已注册");
            }
            store.sendSms(mobile);
            return Backend.ok(true);
        });
        backend.route("/v3/profile/send-password-reset-token.html", (req, store) -> {
            String mobile = req.get("mobile");
            if (store.find("users", "mobile", mobile) == null) {
                return Backend.fail("该手机号未注册");
            }
            store.sendSms(mobile);
            return Backend.ok(true);
        });
        backend.route("/v5/profile/send-bind-mobile-auth-token.html", Backend.signedIn((req, store, user) -> {
            String mobile = req.get("mobile");
            if (!isMobile(mobile)) {
                return Backend.ok(new JSONObject().put("message", "手机号格式不正确"));
            }
            store.sendSms(mobile);
            return Backend.ok("true");
        }));
    }
}
