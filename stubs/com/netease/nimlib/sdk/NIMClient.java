// Stand-in for the IM cloud client (com.netease.nimlib.sdk), a service this project cannot have: in memory,
// in the app's process. Its users, friends and one team come from seed.json, the backend stand-in's seed.
package com.netease.nimlib.sdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.settings.SettingsServiceObserver;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.soltetec.im.server.BackendServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NIMClient {
    private static Client client;

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        if (client == null) {
            client = new Client();
        }
        if (!clazz.isInstance(client)) {
            throw new IllegalArgumentException("no such service: " + clazz.getName());
        }
        return (T) client;
    }

    private static class Client implements AuthService, FriendService, SettingsServiceObserver, UserService, TeamService, MsgService {
        final Map<String, NimUserInfo> users = new HashMap<>();
        final Set<String> friends = new HashSet<>();
        /** "owner|blocked" pairs */
        final List<String> blacklist = new ArrayList<>();
        final String teamId, teamName;
        final Set<String> teamMembers = new HashSet<>();
        /** messages by session: "Team|id", or the two accounts of a P2P session in order */
        final Map<String, List<IMMessage>> messages = new HashMap<>();
        String account;

        Client() {
            JsonObject seed;
            try {
                seed = BackendServer.readSeed();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (JsonElement e : seed.getAsJsonArray("accounts")) {
                String a = e.getAsJsonObject().get("account").getAsString();
                users.put(a, new NimUserInfo(a, e.getAsJsonObject().get("nickname").getAsString()));
            }
            for (JsonElement e : seed.getAsJsonArray("friends")) {
                String a = e.getAsJsonArray().get(0).getAsString(), b = e.getAsJsonArray().get(1).getAsString();
                friends.add(a + "|" + b);
                friends.add(b + "|" + a);
            }
            for (JsonElement e : seed.getAsJsonArray("blacklist")) {
                blacklist.add(e.getAsJsonArray().get(0).getAsString() + "|" + e.getAsJsonArray().get(1).getAsString());
            }
            JsonObject team = seed.getAsJsonObject("team");
            teamId = team.get("id").getAsString();
            teamName = team.get("name").getAsString();
            for (JsonElement e : team.getAsJsonArray("members")) {
                teamMembers.add(e.getAsString());
            }
        }

        /**
         * The token argument is ignored, so any account and any token sign in, even an account
         * that is not in the seed. The IM cloud checks the token against the account and rejects a
         * sign-in that does not match.
         */
        public void login(String account, String token) {
            this.account = account;
        }

        public void logout() {
            account = null;
        }

        public boolean isMyFriend(String other) {
            return friends.contains(account + "|" + other);
        }

        public List<String> getFriendAccounts() {
            List<String> list = new ArrayList<>();
            for (String pair : friends) {
                if (pair.startsWith(account + "|")) {
                    list.add(pair.substring(account.length() + 1));
                }
            }
            Collections.sort(list);
            return list;
        }

        public List<String> getBlackList() {
            List<String> list = new ArrayList<>();
            for (String pair : blacklist) {
                if (pair.startsWith(account + "|")) {
                    list.add(pair.substring(account.length() + 1));
                }
            }
            return list;
        }

        public void removeFromBlackList(String other) {
            blacklist.remove(account + "|" + other);
        }

        /** There is no other port signed in, so no push config change is ever notified. */
        public void observeMultiportPushConfigNotify(Observer<Boolean> observer, boolean register) {
        }

        public NimUserInfo getUserInfo(String account) {
            return users.get(account);
        }

        public Team getTeam(String id) {
            return !teamId.equals(id) ? null : new Team() {
                public String getId() {
                    return teamId;
                }

                public String getName() {
                    return teamName;
                }

                public int getMemberCount() {
                    return teamMembers.size();
                }
            };
        }

        public Team applyJoinTeam(String id) {
            Team team = getTeam(id);
            if (team != null) {
                teamMembers.add(account);
            }
            return team;
        }

        String session(String id, SessionTypeEnum type) {
            return type == SessionTypeEnum.Team ? "Team|" + id : account.compareTo(id) < 0 ? account + "|" + id : id + "|" + account;
        }

        public void sendMessage(IMMessage message) {
            messages.computeIfAbsent(session(message.getSessionId(), message.getSessionType()), k -> new ArrayList<>()).add(message);
        }

        public List<IMMessage> queryMessageList(String id, SessionTypeEnum type) {
            return new ArrayList<>(messages.getOrDefault(session(id, type), new ArrayList<>()));
        }
    }
}
