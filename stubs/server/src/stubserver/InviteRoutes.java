/* Part of the backend stand-in: inviting friends. Each user of the seed may have an own code
 * ("inviteCode") and the code of whoever invited them ("invitor"); the share card comes from the
 * seed's "invitation". */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class InviteRoutes {

    static void register(Backend backend) {
        backend.route("/v4/invitation/share-config.html", (req, store) -> Backend.ok(store.data.getJSONObject("invitation")));
        backend.route("/v4/invitation/personal-config.html", Backend.signedIn((req, store, user) -> Backend.ok(new JSONObject().put("shareUrl",
                "http://prd.shop.example/embed/invitation/share.html?inviteCode=" + user.optString("inviteCode")))));
        // The codes the user may accept: the other users' own codes, read by one screen as
        // newInviteCode.crmUserList and by the other as a list of plain codes.
        backend.route("/v4/invitation/can-use.html", Backend.signedIn((req, store, user) -> {
            JSONArray users = store.list("users"), crmUserList = new JSONArray(), codes = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                JSONObject other = users.getJSONObject(i);
                if (other != user && other.has("inviteCode")) {
                    crmUserList.put(new JSONObject().put("inviteCode", other.getString("inviteCode"))
                            .put("avatar", store.avatar(other)));
                    codes.put(other.getString("inviteCode"));
                }
            }
            return Backend.ok(new JSONObject().put("newInviteCode", new JSONObject().put("crmUserList", crmUserList))
                    .put("inviteCode", codes));
        }));
        backend.route("/v4/invitation/add.html", Backend.signedIn((req, store, user) -> {
            JSONObject invitor = store.find("users", "inviteCode", req.get("inviteCode"));
            if (invitor == null || invitor == user) {
                return Backend.fail("邀请码无效");
            } else if (user.has("invitor")) {
                return Backend.fail("你已经被邀请过了");
            }
            user.put("invitor", invitor.getString("inviteCode"));
            return Backend.ok(new JSONObject().put("message", "激活成功"));
        }));
    }
}
