/*
 * Mirrors chosen entries of the app's generated R class as int constants, grouped by resource kind
 * in nested classes, so the player's views can name their drawables, layouts, view ids, strings
 * and animations through one class. Each value is whatever R assigns at build time; nothing here
 * is computed.
 */
package com.obdafen.mediaplayer;

import com.obdafen.android.R;

/**
 * The app resources the player's views use, by kind.
 */
public class ResourceIds {
    /** Drawables. */
    public static class DrawableIds {
        /**
         * Each field holds an R.drawable id that can be passed to calls such as
         * AnimationBinder.getDrawable. Field names match resource names, so a renamed or removed
         * drawable fails to compile here.
         */
        public static final int player_btn_opt_foc = R.drawable.player_btn_opt_foc;
        public static final int player_btn_opt_nor = R.drawable.player_btn_opt_nor;
        public static final int player_handler_f = R.drawable.player_handler_f;
        public static final int seek_progress = R.drawable.seek_progress;
        public static final int seek_progress_dot = R.drawable.seek_progress_dot;
        public static final int seek_thumb = R.drawable.seek_thumb;
        public static final int selector_player_btn_lock = R.drawable.selector_player_btn_lock;
        public static final int selector_player_btn_unlock = R.drawable.selector_player_btn_unlock;
    }

    /** Layouts. */
    public static class LayoutIds {
        /**
         * Layout ids for inflating. A view looked up with an id from ViewIds is found only if the
         * inflated layout declares it; otherwise findViewById returns null.
         */
        public static final int view_videoplay_end = R.layout.view_videoplay_end;
        public static final int view_videoplay_end_full = R.layout.view_videoplay_end_full;
        public static final int view_videoplay_item = R.layout.view_videoplay_item;
        public static final int view_videoplay_item_tablet_full = R.layout.view_videoplay_item_tablet_full;
        public static final int view_videoplaychannel = R.layout.view_videoplaychannel;
        public static final int view_videoplayoption = R.layout.view_videoplayoption;
    }

    /** View ids. */
    public static class ViewIds {
        /**
         * View ids for findViewById, listed in alphabetical order. A new view needs both an id in
         * its layout and a line here before the player can refer to it by this class.
         */
        public static final int body_sec_qual_high = R.id.body_sec_qual_high;
        public static final int body_sec_qual_low = R.id.body_sec_qual_low;
        public static final int body_sec_qual_normal = R.id.body_sec_qual_normal;
        /**
         * The four sec_qual ids and the four body_sec_qual ids share the same four suffixes as the
         * video_qual strings below, which lets code match them up by name.
         */
        public static final int body_sec_qual_ultra_high = R.id.body_sec_qual_ultra_high;
        public static final int bodyview_pause = R.id.bodyview_pause;
        public static final int bodyview_play = R.id.bodyview_play;
        public static final int channel_exit = R.id.channel_exit;
        public static final int channel_layout = R.id.channel_layout;
        public static final int channel_next_btn = R.id.channel_next_btn;
        public static final int channel_pre_btn = R.id.channel_pre_btn;
        public static final int iv_progress_dot = R.id.iv_progress_dot;
        public static final int iv_video = R.id.iv_video;
        public static final int layout_next = R.id.layout_next;
        public static final int ll_sec_qual = R.id.ll_sec_qual;
        public static final int ll_sec_speed = R.id.ll_sec_speed;
        public static final int option_exit = R.id.option_exit;
        public static final int option_qual_down = R.id.option_qual_down;
        public static final int play_end_view_layout = R.id.play_end_view_layout;
        /**
         * Ids that share a prefix, such as playview_, topview_ or videooverlay_, are grouped only
         * by name; nothing here checks which layout actually holds them.
         */
        public static final int playview_bookmark_back = R.id.playview_bookmark_back;
        public static final int playview_bookmark_bottom = R.id.playview_bookmark_bottom;
        public static final int playview_bookmark_forward = R.id.playview_bookmark_forward;
        public static final int playview_end_time_text = R.id.playview_end_time_text;
        public static final int playview_lock = R.id.playview_lock;
        public static final int playview_pause = R.id.playview_pause;
        public static final int playview_play = R.id.playview_play;
        public static final int playview_play_time_text = R.id.playview_play_time_text;
        public static final int playview_playtime = R.id.playview_playtime;
        public static final int playview_replay_btn = R.id.playview_replay_btn;
        public static final int playview_seekbar = R.id.playview_seekbar;
        public static final int playview_size = R.id.playview_size;
        public static final int playview_size_bottom = R.id.playview_size_bottom;
        public static final int playview_unlock_text = R.id.playview_unlock_text;
        public static final int rl_bodyview_bottom = R.id.rl_bodyview_bottom;
        public static final int rl_option_bottom = R.id.rl_option_bottom;
        public static final int rl_option_qual = R.id.rl_option_qual;
        public static final int rl_option_speed = R.id.rl_option_speed;
        public static final int rl_option_sub = R.id.rl_option_sub;
        public static final int sec_qual_high = R.id.sec_qual_high;
        public static final int sec_qual_low = R.id.sec_qual_low;
        public static final int sec_qual_normal = R.id.sec_qual_normal;
        public static final int sec_qual_ultra_high = R.id.sec_qual_ultra_high;
        public static final int sec_speed_1 = R.id.sec_speed_1;
        public static final int sec_speed_2 = R.id.sec_speed_2;
        public static final int sec_speed_4 = R.id.sec_speed_4;
        public static final int topview_back = R.id.topview_back;
        public static final int topview_bookmark = R.id.topview_bookmark;
        public static final int topview_channel = R.id.topview_channel;
        public static final int topview_end_back = R.id.topview_end_back;
        public static final int topview_option = R.id.topview_option;
        public static final int topview_right = R.id.topview_right;
        public static final int topview_sample = R.id.topview_sample;
        public static final int topview_title = R.id.topview_title;
        public static final int tv_option_qual_blue = R.id.tv_option_qual_blue;
        public static final int tv_option_speed_blue = R.id.tv_option_speed_blue;
        public static final int tv_option_sub_blue = R.id.tv_option_sub_blue;
        public static final int tv_video_program_title = R.id.tv_video_program_title;
        public static final int tv_video_sub_title = R.id.tv_video_sub_title;
        public static final int videooverlay_body = R.id.videooverlay_body;
        public static final int videooverlay_bottom = R.id.videooverlay_bottom;
        public static final int videooverlay_top = R.id.videooverlay_top;
    }

    /** Strings. */
    public static class StringIds {
        /**
         * String ids, read through a context's getString; like every other field here, each one
         * compiles only while its resource exists.
         */
        public static final int video_qual_high = R.string.video_qual_high;
        public static final int video_qual_low = R.string.video_qual_low;
        public static final int video_qual_normal = R.string.video_qual_normal;
        public static final int video_qual_ultra_high = R.string.video_qual_ultra_high;
        public static final int video_speed_1 = R.string.video_speed_1;
        public static final int video_speed_2 = R.string.video_speed_2;
        public static final int video_speed_3 = R.string.video_speed_3;
        public static final int video_subtitle_off = R.string.video_subtitle_off;
        public static final int video_subtitle_on = R.string.video_subtitle_on;
    }

    /** Animations. */
    public static class AnimIds {
        /**
         * R.anim ids, so the files they name live under res/anim.
         */
        public static final int slidedown = R.anim.slidedown;
        public static final int slideup = R.anim.slideup;
    }
}
