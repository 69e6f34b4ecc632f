// Stand-in for the IM cloud client (com.netease.nimlib.sdk), a service this project cannot have: in memory,
// in the app's process; only the members the app calls.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.team.model.Team;

public interface TeamService {
    /** the team, or null when there is none */
    Team getTeam(String teamId);

    /** the signed-in user joins the team (no approval in the stand-in); the team, or null when there is none */
    Team applyJoinTeam(String teamId);
}
