package com.t4f.android;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        /** 放置相机照片按钮  */
        public static int btn_camera = 2131296406;
        /** 放置相册按钮  */
        public static int btn_photo = 2131296409;
        public static int btn_cancel = 2131296407;
        /** 圆形布局id  */
        public static int circle = 2131296438;
        public static int clipViewLayout1 = 2131296439;
        public static int clipViewLayout2 = 2131296440;
        /** 回退按钮  */
        public static int iv_back = 2131296660;
        /** 完成  */
        public static int bt_ok = 2131296405;
        public static int stock_name = 2131297050;
        /** 關閉按鈕  */
        public static int btn_close = 2131296408;
        public static int bottom = 2131296394;
        /** 標題  */
        public static int display_title = 2131296501;
        public static int rectangle = 2131296967;
        /** WebView 视图id  */
        public static int tgs_webview = 2131297088;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_t4_falbum = 2131492895;
        /** activity裁剪图片布局id  */
        public static int activity_t4f_sdkfileserver_clip_image = 2131492896;
        public static int custom_land_dialog = 2131492910;
        public static int activity_t4f_sdkfileserver_profile = 2131492897;
        /** 弹出相機相册菜單布局id   */
        public static int t4f_camera_album_popupwindow = 2131493071;
        /** 打开默认webView Activity  */
        public static int webview_activity = 2131493074;
        public static int webview_title_layout = 2131493075;
    }

    public static final class styleable {
        private styleable() {
        }

        /** Attributes that can be used with a T4FAlbum_CircleImageView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #T4FAlbum_CircleImageView_civ_border_color com.t4f.android:civ_border_color}</code></td><td></td></tr>
         <tr><td><code>{@link #T4FAlbum_CircleImageView_civ_border_overlay com.t4f.android:civ_border_overlay}</code></td><td></td></tr>
         <tr><td><code>{@link #T4FAlbum_CircleImageView_civ_border_width com.t4f.android:civ_border_width}</code></td><td></td></tr>
         <tr><td><code>{@link #T4FAlbum_CircleImageView_civ_fill_color com.t4f.android:civ_fill_color}</code></td><td></td></tr>
         </table>
         @see #T4FAlbum_CircleImageView_civ_border_color
         @see #T4FAlbum_CircleImageView_civ_border_overlay
         @see #T4FAlbum_CircleImageView_civ_border_width
         @see #T4FAlbum_CircleImageView_civ_fill_color
         */
        public static int[] T4FAlbum_CircleImageView = {
                0x7f0300a5, 0x7f0300a6, 0x7f0300a7, 0x7f0300a8
        };
        /**
         <p>This symbol is the offset where the {@link com.t4f.android.R.attr#civ_border_color}
         attribute's value can be found in the {@link #T4FAlbum_CircleImageView} array.


         @attr name com.t4f.android:civ_border_color
         */
        public static int T4FAlbum_CircleImageView_civ_border_color = 0;
        /**
         <p>This symbol is the offset where the {@link com.t4f.android.R.attr#civ_border_overlay}
         attribute's value can be found in the {@link #T4FAlbum_CircleImageView} array.


         @attr name com.t4f.android:civ_border_overlay
         */
        public static int T4FAlbum_CircleImageView_civ_border_overlay = 1;
        /**
         <p>This symbol is the offset where the {@link com.t4f.android.R.attr#civ_border_width}
         attribute's value can be found in the {@link #T4FAlbum_CircleImageView} array.


         @attr name com.t4f.android:civ_border_width
         */
        public static int T4FAlbum_CircleImageView_civ_border_width = 2;
        /**
         <p>This symbol is the offset where the {@link com.t4f.android.R.attr#civ_fill_color}
         attribute's value can be found in the {@link #T4FAlbum_CircleImageView} array.


         @attr name com.t4f.android:civ_fill_color
         */
        public static int T4FAlbum_CircleImageView_civ_fill_color = 3;
        /** Attributes that can be used with a T4FAlbum_ClipViewLayout.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #T4FAlbum_ClipViewLayout_clipBorderWidth com.t4f.android:clipBorderWidth}</code></td><td></td></tr>
         <tr><td><code>{@link #T4FAlbum_ClipViewLayout_clipType com.t4f.android:clipType}</code></td><td></td></tr>
         <tr><td><code>{@link #T4FAlbum_ClipViewLayout_mHorizontalPadding com.t4f.android:mHorizontalPadding}</code></td><td></td></tr>
         </table>
         @see #T4FAlbum_ClipViewLayout_clipBorderWidth
         @see #T4FAlbum_ClipViewLayout_clipType
         @see #T4FAlbum_ClipViewLayout_mHorizontalPadding
         */
        public static int[] T4FAlbum_ClipViewLayout = {
                0x7f0300ab, 0x7f0300ac, 0x7f030205
        };
        /**
         <p>This symbol is the offset where the {@link com.t4f.android.R.attr#clipBorderWidth}
         attribute's value can be found in the {@link #T4FAlbum_ClipViewLayout} array.


         @attr name com.t4f.android:clipBorderWidth
         */
        public static int T4FAlbum_ClipViewLayout_clipBorderWidth = 0;
        /**
         <p>This symbol is the offset where the {@link com.t4f.android.R.attr#clipType}
         attribute's value can be found in the {@link #T4FAlbum_ClipViewLayout} array.


         @attr name com.t4f.android:clipType
         */
        public static int T4FAlbum_ClipViewLayout_clipType = 1;
        /**
         <p>This symbol is the offset where the {@link com.t4f.android.R.attr#mHorizontalPadding}
         attribute's value can be found in the {@link #T4FAlbum_ClipViewLayout} array.


         @attr name com.t4f.android:mHorizontalPadding
         */
        public static int T4FAlbum_ClipViewLayout_mHorizontalPadding = 2;
    }

    public static final class drawable {
        private drawable() {
        }

        /** 返回按钮id  */
        public static int btn_back_white = 2131165335;
        /** 关闭按钮id  */
        public static int icon_close = 2131165459;
    }

    public static final class anim {
        private anim() {
        }

        /** 图片选择或者拍照界面显示动画  */
        public static int t4f_profile_bottom_bar_in = 2130772005;
        /** 图片选择或者拍照界面退出动画  */
        public static int t4f_profile_bottom_bar_out = 2130772006;
    }

    public static final class string {
        private string() {
        }

        /** 选择相册字符串id  */
        public static int t4f_sdk_file_server_choose_album = 2131755407;
        /** 选择相机字符串 id  */
        public static int t4f_sdk_file_server_choose_camera = 2131755408;
        /** 裁剪图片标题字符串 id   */
        public static int t4f_sdk_file_server_title_clip_image = 2131755409;
        /** 相机权限提示字符串 id  */
        public static int t4f_str_camera_permission_prompt = 2131755410;
        /** 请求相机权限字符串 id  */
        public static int t4f_str_request_camera = 2131755411;
        public static int t4f_str_request_confirm = 2131755412;
        /** 请求存储权限字符串id  */
        public static int t4f_str_request_storage = 2131755413;
        /** 重试相机权限提示字符串 id  */
        public static int t4f_str_retry_camera_prompt = 2131755414;
        public static int t4f_str_retry_request_confirm = 2131755415;
        /** 重试存储权限提示字符串 id  */
        public static int t4f_str_retry_storage_prompt = 2131755416;
        /** 设置字符串 id  */
        public static int t4f_str_setting = 2131755417;
        /** 存储权限提示字符串 id  */
        public static int t4f_str_storage_permission_prompt = 2131755418;
    }

    public static final class attr {
        private attr() {
        }

        /**
         边框颜色
         */
        public static int civ_border_color = 0x7f0300a5;
        /**
         边界叠加
         */
        public static int civ_border_overlay = 0x7f0300a6;
        /**
         边框宽度
         */
        public static int civ_border_width = 0x7f0300a7;
        /**
         填充颜色
         */
        public static int civ_fill_color = 0x7f0300a8;
        public static int clipBorderWidth = 0x7f0300ab;
        public static int clipType = 0x7f0300ac;
        /**
         水平填充
         */
        public static int mHorizontalPadding = 0x7f030205;
    }

    public static final class color {
        private color() {
        }

        public static int t4falbum_transparent_full = 0x7f050153;
    }

    public static final class xml {
        private xml() {
        }

        /**
         文件ProviderXmlId
         */
        public static int file_t4falbum = 0x7f130003;
        /**
         网络安全配置XmlId
         */
        public static int network_security_config = 0x7f130005;
    }

    public static final class style {
        private style() {
        }

        public static int AliPhoneActivity = 0x7f110002;
        public static int T4FAlbum_Activity = 0x7f110113;
        public static int T4FAlbum_Activity_Translucent = 0x7f110114;
        public static int T4FAlbum_Bottom_Bar = 0x7f110115;
    }
}
