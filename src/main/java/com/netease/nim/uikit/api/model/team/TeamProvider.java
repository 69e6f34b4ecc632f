package com.netease.nim.uikit.api.model.team;

import com.netease.nimlib.sdk.team.model.Team;

/**
 * 群资料
 */
public interface TeamProvider {
    /** 群，没有这个群时为 null */
    Team getTeamById(String teamId);
}
