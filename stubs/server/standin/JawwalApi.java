/*
 * Part of the stand-in servers (see StandInServer): stands in for the Jawwal corporate API that
 * ServerProxy calls, /api/<Name>, working on the stand-in's data. Every answer is
 * {"response": n, "msg": "...", "data": ...}; 1 is success.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;

import standin.StandInServer.Answer;

import static standin.StandInServer.BASE;
import static standin.StandInServer.arr;
import static standin.StandInServer.customer;
import static standin.StandInServer.data;
import static standin.StandInServer.find;
import static standin.StandInServer.numbersOf;
import static standin.StandInServer.obj;
import static standin.StandInServer.sessions;
import static standin.StandInServer.str;

final class JawwalApi {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    /** A refused request: answered with response 0 and this message. */
    private static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message, null, false, false);
        }
    }

    static Answer answer(String name, Map<String, String> p, String token) {
        if (name.equals("Logout")) {
            if (token == null || sessions().remove(token) == null)
                return Answer.text(500, "Unknown session");
            return Answer.json(reply(1, "You have been logged out", null));
        }
        try {
            if (name.equals("Login"))
                return Answer.json(login(p));
            if (name.equals("CorporateTransactionsTypes"))
                return Answer.json(transactionTypes(p));
            JsonObject c = token == null ? null : customer(sessions().get(token));
            if (c == null)
                return Answer.json(reply(0, "Your session has ended, please log in again", null));
            JsonObject r = call(name, c, p);
            return r == null ? Answer.text(404, "No such API: " + name) : Answer.json(r);
        } catch (Refused e) {
            return Answer.json(reply(0, e.getMessage(), null));
        }
    }

    private static JsonObject reply(int response, String msg, JsonElement d) {
        return obj("response", response, "msg", msg, "data", d);
    }

    private static JsonObject ok(String key, JsonArray list) {
        return reply(1, "", obj(key, list));
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty())
            throw new Refused("Missing " + key);
        return v.trim();
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject c = customer(need(p, "MSISDN"));
        if (c == null || !str(c, "password").equals(p.get("Password")))
            throw new Refused("The number or the password is wrong");
        String token = UUID.randomUUID().toString();
        sessions().put(token, str(c, "number"));
        JsonArray accounts = new JsonArray();
        for (JsonElement a : arr(c, "accounts"))
            accounts.add(obj("accountID", str(a, "accountID"), "accountName", str(a, "accountName"),
                    "accountInfo", str(a, "accountInfo")));
        return reply(1, "", obj("accessToken", token, "packageID", str(c, "packageID"),
                "customerName", str(c, "customerName"), "companyName", str(c, "companyName"),
                "customerType", str(c, "customerType"), "accounts", accounts));
    }

    private static JsonObject transactionTypes(Map<String, String> p) {
        if (customer(need(p, "MSISDN")) == null)
            throw new Refused("Unknown number");
        JsonArray types = new JsonArray();
        for (JsonElement t : arr(data(), "transactionTypes"))
            types.add(obj("id", str(t, "id"), "name", str(t, "name")));
        return ok("transactions", types);
    }

    /** One of the customer's numbers, given in full ("0599100001") or without its first character. */
    private static JsonObject number(JsonObject c, String msisdn) {
        for (JsonObject n : numbersOf(c))
            if (msisdn != null && (msisdn.equals(str(n, "msisdn")) || msisdn.equals(str(n, "msisdn").substring(1))))
                return n;
        throw new Refused("The number " + msisdn + " is not on your accounts");
    }

    private static JsonObject account(JsonObject c, String id) {
        JsonObject a = find(arr(c, "accounts"), "accountID", id);
        if (a == null)
            throw new Refused("Unknown account " + id);
        return a;
    }

    private static JsonObject pkg(String id) {
        return find(arr(data(), "packages"), "packageId", id);
    }

    private static boolean contains(JsonArray a, String value) {
        return a.contains(new JsonPrimitive(value));
    }

    /** Records a change as a transaction of the type whose "action" is given. */
    private static void record(JsonObject c, String action, String what, String msisdn) {
        for (JsonElement t : arr(data(), "transactionTypes"))
            if (action.equals(str(t, "action")))
                arr(c, "transactions").add(obj("type", str(t, "id"), "serviceName", what,
                        "transactionDate", LocalDateTime.now().format(DATE), "msisdn", msisdn, "status", "Completed"));
    }

    private static JsonObject call(String name, JsonObject c, Map<String, String> p) {
        switch (name) {
            case "ChangePassword": {
                if (!str(c, "number").substring(1).equals(p.get("MSISDN")))
                    throw new Refused("You can only change the password of the number you logged in with");
                if (!str(c, "password").equals(p.get("OldPassword")))
                    throw new Refused("The old password is wrong");
                String password = need(p, "NewPassword");
                if (password.length() < 4)
                    throw new Refused("The new password must have at least 4 characters");
                c.addProperty("password", password);
                record(c, "password", "Password", str(c, "number"));
                return reply(1, "Your password has been changed", null);
            }
            case "GetNumbers": {
                JsonArray list = new JsonArray();
                for (JsonElement n : arr(account(c, p.get("AccountId")), "numbers")) {
                    JsonObject pk = pkg(str(n, "packageId"));
                    list.add(obj("msisdn", str(n, "msisdn"), "package_", pk, "classification", str(n, "classification"),
                            "status", n.getAsJsonObject().get("connected").getAsBoolean() ? "Active" : "Temporarily deactivated"));
                }
                return ok("numbers", list);
            }
            case "GetBills": {
                JsonArray list = new JsonArray();
                for (JsonElement n : arr(account(c, p.get("AccountId")), "numbers"))
                    for (JsonElement b : arr(n, "bills")) {
                        JsonObject bill = obj("msisdn", str(n, "msisdn"));
                        b.getAsJsonObject().entrySet().forEach(e -> bill.add(e.getKey(), e.getValue()));
                        bill.addProperty("downloadUrl", BASE + "/bills/" + str(n, "msisdn") + "/" + str(b, "billCycle") + ".pdf");
                        list.add(bill);
                    }
                return ok("bills", list);
            }
            case "GetTotalCommitments": {
                JsonObject n = number(c, p.get("SelectedMsisdn"));
                if (!n.has("commitment"))
                    throw new Refused("There is no commitment on " + str(n, "msisdn"));
                JsonObject commitment = obj("msisdn", str(n, "msisdn"));
                n.getAsJsonObject("commitment").entrySet().forEach(e -> commitment.add(e.getKey(), e.getValue()));
                JsonArray list = new JsonArray();
                list.add(commitment);
                return ok("commitments", list);
            }
            case "GetCampaigns": {
                JsonArray list = new JsonArray();
                for (JsonElement k : arr(data(), "campaigns"))
                    list.add(obj("campaignName", str(k, "campaignName"), "campaignDescription", str(k, "campaignDescription"),
                            "imageURL", BASE + "/images/" + str(k, "image") + ".png"));
                return ok("campaigns", list);
            }
            case "GetCategoriesTypes":
                return ok("categories", arr(data(), "categories").deepCopy());
            case "GetServicesByCategory": {
                JsonObject n = number(c, p.get("MSISDN"));
                String category = need(p, "CategoryID");
                if (find(arr(data(), "categories"), "catId", category) == null)
                    throw new Refused("Unknown category " + category);
                JsonArray list = new JsonArray();
                for (JsonElement s : arr(data(), "services"))
                    if (category.equals(str(s, "catId")) && !contains(arr(n, "activeServices"), str(s, "serviceID")))
                        list.add(s.deepCopy());
                return ok("services", list);
            }
            case "GetEligiblePackages": {
                JsonObject n = number(c, p.get("SelectedMsisdn"));
                JsonArray list = new JsonArray();
                for (JsonElement id : arr(n, "eligiblePackages"))
                    list.add(pkg(id.getAsString()));
                return reply(1, list.isEmpty() ? "There are no packages " + str(n, "msisdn") + " can move to" : "",
                        obj("packages", list));
            }
            case "ExecutePackageMigration": {
                JsonObject n = number(c, p.get("SelectedMSISDN"));
                String id = need(p, "NewPackageID");
                if (!contains(arr(n, "eligiblePackages"), id))
                    throw new Refused("This package is not available for " + str(n, "msisdn"));
                if (id.equals(str(n, "packageId")))
                    throw new Refused(str(n, "msisdn") + " is already on this package");
                n.addProperty("packageId", id);
                record(c, "migrate", str(pkg(id), "packageName"), str(n, "msisdn"));
                return reply(1, str(n, "msisdn") + " has moved to " + str(pkg(id), "packageName"), null);
            }
            case "GetActiveServices": {
                JsonObject n = number(c, p.get("SelectedMsisdn"));
                JsonArray list = new JsonArray();
                for (JsonElement id : arr(n, "activeServices")) {
                    JsonObject s = find(arr(data(), "services"), "serviceID", id.getAsString());
                    list.add(obj("serviceID", str(s, "serviceID"), "serviceName", str(s, "serviceName"),
                            "allowDeactivate", s.get("allowDeactivate").getAsBoolean(), "serviceType", str(s, "serviceType")));
                }
                return ok("services", list);
            }
            case "AddRemoveService":
                return addRemove(c, number(c, p.get("SelectedMsisdn")), p);
            case "GetReasons":
                return ok("reasons", arr(data(), "reasons").deepCopy());
            case "ExecuteTempDeactivation": {
                JsonObject n = number(c, p.get("SelectedMsisdn"));
                JsonObject reason = find(arr(data(), "reasons"), "reasonID", p.get("ReasonID"));
                String other = need(p, "AlternativeMSISDN");
                if (reason == null)
                    throw new Refused("Please choose a reason");
                if (!other.matches("05\\d{8}") || other.equals(str(n, "msisdn")))
                    throw new Refused("The alternative number must be another 10-digit number starting with 05");
                if (!n.get("connected").getAsBoolean())
                    throw new Refused(str(n, "msisdn") + " is already temporarily deactivated");
                n.addProperty("connected", false);
                record(c, "suspend", str(reason, "reasonName"), str(n, "msisdn"));
                return reply(1, str(n, "msisdn") + " has been temporarily deactivated", null);
            }
            case "IsCustomerConnected":
            case "IsAllowedReconnect": {
                boolean connected = number(c, p.get("SelectedMsisdn")).get("connected").getAsBoolean();
                boolean yes = name.equals("IsCustomerConnected") == connected;
                return reply(1, "", new JsonPrimitive(yes ? "True" : "False"));
            }
            case "Reconnect": {
                JsonObject n = number(c, p.get("SelectedMsisdn"));
                if (n.get("connected").getAsBoolean())
                    throw new Refused(str(n, "msisdn") + " is already connected");
                n.addProperty("connected", true);
                record(c, "reconnect", "Reconnection", str(n, "msisdn"));
                return reply(1, str(n, "msisdn") + " has been reconnected", null);
            }
            case "AuthorizedTransactions": {
                JsonObject type = find(arr(data(), "transactionTypes"), "id", p.get("TransactionType"));
                if (type == null)
                    throw new Refused("Unknown transaction type");
                JsonArray all = arr(c, "transactions"), list = new JsonArray();
                for (int i = all.size() - 1; i >= 0; i--) // newest first
                    if (str(type, "id").equals(str(all.get(i), "type")))
                        list.add(obj("serviceName", str(all.get(i), "serviceName"), "transactionType", str(type, "name"),
                                "transactionDate", str(all.get(i), "transactionDate"), "msisdn", str(all.get(i), "msisdn"),
                                "status", str(all.get(i), "status")));
                return ok("transactions", list);
            }
            default:
                return null;
        }
    }

    /** Action "activate" or "deactivate" (what the services fragments send) moves a service. */
    private static JsonObject addRemove(JsonObject c, JsonObject n, Map<String, String> p) {
        JsonObject s = find(arr(data(), "services"), "serviceID", p.get("ServiceID"));
        if (s == null || (p.get("ServiceType") != null && !p.get("ServiceType").equals(str(s, "serviceType"))))
            throw new Refused("Unknown service");
        String action = need(p, "Action"), msisdn = str(n, "msisdn"), service = str(s, "serviceName");
        JsonArray active = arr(n, "activeServices");
        JsonPrimitive id = new JsonPrimitive(str(s, "serviceID"));
        if (action.equals("activate")) {
            if (active.contains(id))
                throw new Refused(service + " is already active on " + msisdn);
            active.add(id);
        } else if (action.equals("deactivate")) {
            if (!active.contains(id))
                throw new Refused(service + " is not active on " + msisdn);
            if (!s.get("allowDeactivate").getAsBoolean())
                throw new Refused(service + " can't be deactivated");
            active.remove(id);
        } else {
            throw new Refused("Unknown action " + action);
        }
        record(c, action, service, msisdn);
        return reply(1, service + (action.equals("activate") ? " has been activated on " : " has been deactivated on ") + msisdn, null);
    }
}
