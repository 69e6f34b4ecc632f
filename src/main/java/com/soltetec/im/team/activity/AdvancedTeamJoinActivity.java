/*
 * Shows a team found through the UI kit's team provider and lets the user ask to join it. start()
 * puts the team id into the intent, and onCreate reads it back and looks up the team. It then
 * either fills in the name and member count or shows a not-found message and disables the join
 * button. A click sends the join request, opens the team chat and closes this screen.
 */
package com.soltetec.im.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.soltetec.im.R;
import com.soltetec.im.session.SessionHelper;

/**
 * 加入群：显示群名与人数，加入后打开群聊
 */
public class AdvancedTeamJoinActivity extends UI {
    /**
     * Key that start() and onCreate both use for the team id extra.
     */
    private static final String EXTRA_ID = "EXTRA_ID";

    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, AdvancedTeamJoinActivity.class);
        intent.putExtra(EXTRA_ID, teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_join);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.team_join;
        setToolBar(R.id.toolbar, options);

        final String teamId = getIntent().getStringExtra(EXTRA_ID);
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        // An id the provider doesn't know ends setup here, so the button never gets a listener and
        // stays disabled.
        if (team == null) {
            ((TextView) findView(R.id.tv_team_name)).setText(R.string.team_not_found);
            findView(R.id.btn_join_team).setEnabled(false);
            return;
        }
        ((TextView) findView(R.id.tv_team_name)).setText(team.getName());
        ((TextView) findView(R.id.tv_member_count)).setText(getString(R.string.team_member_count, team.getMemberCount()));
        findView(R.id.btn_join_team).setOnClickListener(v -> {
            NIMClient.getService(TeamService.class).applyJoinTeam(teamId);
            // Calling finish() after opening the chat keeps this screen out of the back stack.
            SessionHelper.startTeamSession(this, teamId);
            finish();
        });
    }
}
