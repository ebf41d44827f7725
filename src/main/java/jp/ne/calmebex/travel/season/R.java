package jp.ne.calmebex.travel.season;

public final class R {
    public static final class anim {
        public static final int close_enter=0x7f040000;
        public static final int close_exit=0x7f040001;
        public static final int favorite_delete=0x7f040002;
        public static final int favorite_edit_in=0x7f040003;
        public static final int favorite_edit_out=0x7f040004;
        public static final int open_enter=0x7f040005;
        public static final int open_exit=0x7f040006;
        public static final int slider_change=0x7f040007;
        public static final int slider_in=0x7f040008;
        public static final int slider_out=0x7f040009;
    }
    public static final class array {
        /** お気に入り画面のスポットを長押しした時に表示するラベル
         */
        public static final int favorite_long_tap_items=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int DefaultBackground=0x7f050000;
        /** 選択状態のタブの背景色
         */
        public static final int highlight_tab_color=0x7f050001;
        /** 押下状態の背景色
         */
        public static final int button_pressed=0x7f050002;
        public static final int table_frame=0x7f050003;
        public static final int text_dark=0x7f050004;
        public static final int text_label=0x7f050005;
        public static final int text_light=0x7f050006;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        /** スポット詳細画面の吹き出しの背景
         */
        public static final int balloon_background=0x7f020001;
        /** スプラッシュ表示時の背景
         */
        public static final int bg=0x7f020002;
        public static final int bt_kouyou=0x7f020003;
        public static final int bt_kouyou_large=0x7f020004;
        public static final int bt_shukuhaku=0x7f020005;
        public static final int bt_shukuhaku_on=0x7f020006;
        public static final int bt_sweets=0x7f020007;
        public static final int bt_sweets_large=0x7f020008;
        public static final int bt_yadohotel=0x7f020009;
        /** 個別スポットでの宿泊施設予約ボタン
         */
        public static final int btn_shukuhaku=0x7f02000a;
        public static final int favorite_divider=0x7f02000b;
        /** お気に入り画面のソートボタンアイコン
         */
        public static final int favorite_sort=0x7f02000c;
        /** スポット一覧画面のお気に入りマーク
         */
        public static final int favorite_star=0x7f02000d;
        public static final int favorite_star_off=0x7f02000e;
        public static final int grid_item_background=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int icon_next=0x7f020011;
        /** 画像なし用のイメージ
         */
        public static final int noimage=0x7f020012;
        public static final int page_controll=0x7f020013;
        public static final int page_controll_gray=0x7f020014;
        public static final int page_controll_white=0x7f020015;
        public static final int page_next_button=0x7f020016;
        public static final int page_prev_button=0x7f020017;
        public static final int pin_koyou_noshadow=0x7f020018;
        public static final int pin_wagashi_noshadow=0x7f020019;
        public static final int shosai=0x7f02001a;
        public static final int slider_belt_background=0x7f02001b;
        public static final int slider_item_background=0x7f02001c;
        public static final int slider_selected_frame=0x7f02001d;
        public static final int splash=0x7f02001e;
        public static final int spot_detail_row_divider=0x7f02001f;
        /** AndroidOS用の詳細テーブル背景
         */
        public static final int spot_detal_table_background=0x7f020020;
        /** 評価の星
         */
        public static final int star=0x7f020021;
        /** 選択不可時に背景をつけるときのドローラブル
         */
        public static final int std_background=0x7f020022;
        public static final int std_background_state_none=0x7f020023;
        public static final int std_background_state_press=0x7f020024;
        public static final int tab_01=0x7f020025;
        public static final int tab_02=0x7f020026;
        public static final int tab_03=0x7f020027;
        public static final int tab_04=0x7f020028;
        public static final int tab_05=0x7f020029;
        public static final int tab_item_background=0x7f02002a;
        public static final int title_bar_background=0x7f02002b;
        public static final int title_bar_button=0x7f02002c;
        public static final int title_bar_left_button=0x7f02002d;
        public static final int tizu=0x7f02002e;
        public static final int tool_back=0x7f02002f;
        public static final int tool_back_blue=0x7f020030;
        public static final int tool_back_gray=0x7f020031;
        public static final int tool_back_white=0x7f020032;
        public static final int tool_forward=0x7f020033;
        public static final int tool_forward_blue=0x7f020034;
        public static final int tool_forward_gray=0x7f020035;
        public static final int tool_forward_white=0x7f020036;
        public static final int tool_refresh=0x7f020037;
        public static final int tool_refresh_blue=0x7f020038;
        public static final int tool_refresh_gray=0x7f020039;
        public static final int tool_refresh_white=0x7f02003a;
        public static final int tool_stop=0x7f02003b;
        public static final int tool_stop_blue=0x7f02003c;
        public static final int tool_stop_gray=0x7f02003d;
        public static final int tool_stop_white=0x7f02003e;
    }
    public static final class id {
        public static final int back=0x7f090023;
        public static final int clickable_map_view=0x7f090000;
        public static final int favorite_list=0x7f090002;
        public static final int forward=0x7f090024;
        public static final int list_grid=0x7f090004;
        public static final int list_grid_holder=0x7f090003;
        public static final int list_progress=0x7f090005;
        public static final int list_reload_button=0x7f090006;
        public static final int map_list_holder=0x7f090008;
        public static final int map_list_progress=0x7f09000a;
        public static final int map_list_reaload=0x7f09000b;
        public static final int map_list_slider_change=0x7f090009;
        public static final int map_spot_detail_holder=0x7f09000c;
        public static final int page_controll=0x7f09000d;
        public static final int page_controll_next=0x7f09000f;
        public static final int page_controll_prev=0x7f09000e;
        public static final int processingView=0x7f090001;
        public static final int reload=0x7f090025;
        public static final int slider=0x7f090011;
        public static final int slider_holder=0x7f090010;
        public static final int spot_detail_area=0x7f090017;
        public static final int spot_detail_description=0x7f09001d;
        public static final int spot_detail_description_frame=0x7f09001c;
        public static final int spot_detail_exemptions=0x7f090020;
        public static final int spot_detail_exemptions_frame=0x7f09001f;
        public static final int spot_detail_name=0x7f090019;
        public static final int spot_detail_pr=0x7f09001a;
        public static final int spot_detail_table=0x7f09001b;
        public static final int spot_detail_travel_button=0x7f09001e;
        public static final int spot_detail_yomi=0x7f090018;
        public static final int spot_left_indicator=0x7f090014;
        public static final int spot_name=0x7f090012;
        public static final int spot_photo_holder=0x7f090013;
        public static final int spot_relation_holder=0x7f090016;
        public static final int spot_right_indicator=0x7f090015;
        public static final int stop=0x7f090026;
        public static final int tabbar=0x7f090007;
        public static final int title_bar=0x7f090021;
        public static final int webview=0x7f090022;
    }
    public static final class layout {
        public static final int clickable_map=0x7f030000;
        public static final int common_processing_view=0x7f030001;
        public static final int favorite=0x7f030002;
        public static final int favorite_row=0x7f030003;
        public static final int list=0x7f030004;
        public static final int list_grid=0x7f030005;
        public static final int list_grid_item=0x7f030006;
        public static final int main=0x7f030007;
        public static final int map_balloon_item=0x7f030008;
        public static final int map_list=0x7f030009;
        public static final int map_spot_detail=0x7f03000a;
        public static final int page_controll=0x7f03000b;
        public static final int page_controll_item=0x7f03000c;
        public static final int slider=0x7f03000d;
        public static final int slider_item=0x7f03000e;
        public static final int splash=0x7f03000f;
        public static final int spot=0x7f030010;
        public static final int spot_detail=0x7f030011;
        public static final int spot_detail_divider=0x7f030012;
        public static final int spot_detail_row_item=0x7f030013;
        public static final int spot_photo_item=0x7f030014;
        public static final int spot_relation_item=0x7f030015;
        public static final int tab_item=0x7f030016;
        public static final int title_bar=0x7f030017;
        public static final int topic=0x7f030018;
    }
    public static final class string {
        public static final int app_exit_message=0x7f060001;
        public static final int app_name=0x7f060000;
        /** ローディング、エラーなどのメッセージ
         */
        public static final int loading_message=0x7f060002;
        public static final int load_error_msg=0x7f060003;
        public static final int load_retry_msg=0x7f060004;
        public static final int spot_not_found_msg=0x7f060005;
        public static final int not_found_map_app=0x7f060006;
        /** ボタンラベルなど
         */
        public static final int button_reload=0x7f060007;
        /** タイトルバーのボタンの説明
         */
        public static final int title_bar_button_back=0x7f060008;
        public static final int title_bar_button_map=0x7f060009;
        public static final int title_bar_button_map_geo=0x7f06000a;
        public static final int title_bar_button_sort=0x7f06000b;
        /** 各画面のタイトル
         */
        public static final int title_clickable_map=0x7f06000c;
        public static final int title_map=0x7f06000d;
        public static final int title_topic=0x7f06000e;
        public static final int title_favorite=0x7f06000f;
        public static final int title_backnumber=0x7f060010;
        public static final int title_detail=0x7f060011;
        public static final int title_hotel=0x7f060012;
        /** タブのラベル
         */
        public static final int tab_item_photo=0x7f060013;
        public static final int tab_item_map=0x7f060014;
        public static final int tab_item_topic=0x7f060015;
        public static final int tab_item_favorite=0x7f060016;
        public static final int tab_item_backnumber=0x7f060017;
        /** 写真のキャプション
         */
        public static final int spot_photo_owner=0x7f060018;
        /** お気に入り画面のアクション概略説明
         */
        public static final int favorite_add_message=0x7f060019;
        public static final int favorite_del_message=0x7f06001a;
        public static final int favorite_sort_message=0x7f06001b;
        /** Market設定
         */
        public static final int travel_link_name=0x7f06001c;
        public static final int travel_market_message=0x7f06001d;
        public static final int exemptions_11=0x7f06001e;
    }
    public static final class style {
        public static final int Balloon=0x7f080030;
        public static final int Balloon_Desc=0x7f080034;
        public static final int Balloon_Failed=0x7f080032;
        public static final int Balloon_Image=0x7f080031;
        public static final int Balloon_Indicator=0x7f080035;
        public static final int Balloon_Name=0x7f080033;
        public static final int BarButton=0x7f080009;
        public static final int BarButton_Left=0x7f08000a;
        public static final int BarButton_Right=0x7f08000b;
        public static final int Detail=0x7f080023;
        public static final int Detail_Area=0x7f080025;
        public static final int Detail_Desc=0x7f080029;
        public static final int Detail_Exemptions=0x7f08002f;
        public static final int Detail_Label=0x7f08002b;
        public static final int Detail_Label_Text=0x7f08002c;
        public static final int Detail_Name=0x7f080027;
        public static final int Detail_PR=0x7f080028;
        public static final int Detail_Row=0x7f08002a;
        public static final int Detail_Table=0x7f080024;
        public static final int Detail_Value=0x7f08002d;
        public static final int Detail_Value_Text=0x7f08002e;
        public static final int Detail_Yomi=0x7f080026;
        /** 省略記号で切り落とすテキストのスタイル
         */
        public static final int EllipsisEndText=0x7f080005;
        public static final int EllipsisEndText_Large=0x7f080008;
        public static final int EllipsisEndText_Medium=0x7f080007;
        public static final int EllipsisEndText_Small=0x7f080006;
        /** リスト画面のListViewStyle
         */
        public static final int ListViewStyle=0x7f080038;
        public static final int SeasonTheme=0x7f080037;
        public static final int Slider=0x7f08001f;
        public static final int Slider_Item=0x7f080020;
        public static final int Slider_Item_Frame=0x7f080021;
        public static final int Slider_Item_Name=0x7f080022;
        public static final int Spot=0x7f080017;
        public static final int Spot_Photo=0x7f080019;
        public static final int Spot_Photo_Owner=0x7f08001a;
        public static final int Spot_Relation=0x7f08001b;
        public static final int Spot_Relation_Button=0x7f08001c;
        public static final int Spot_Relation_Distance=0x7f08001e;
        public static final int Spot_Relation_Name=0x7f08001d;
        public static final int Spot_Title=0x7f080018;
        public static final int Tab=0x7f08000e;
        public static final int Tab_Content=0x7f08000f;
        public static final int Tab_Item=0x7f080010;
        public static final int Tab_Item_Icon=0x7f080012;
        public static final int Tab_Item_Label=0x7f080011;
        public static final int Text=0x7f080000;
        public static final int Text_Large=0x7f080004;
        public static final int Text_Medium=0x7f080003;
        public static final int Text_Small=0x7f080002;
        public static final int Text_XSmall=0x7f080001;
        public static final int Thumbnail=0x7f080013;
        public static final int Thumbnail_Item=0x7f080014;
        public static final int Thumbnail_Item_Button=0x7f080015;
        public static final int Thumbnail_Item_Name=0x7f080016;
        public static final int TitleBar=0x7f08000c;
        public static final int TitleBar_Name=0x7f08000d;
        public static final int title=0x7f080036;
    }
}
