package com.brirelin.ecotm;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static final int fadein = 0x7f010018;

        public static final int fadeout = 0x7f010019;

    }
    public static final class color {
        private color() {}
        public static final int ab_fond_vert_droite = 0x7f050000;

        public static final int ab_fond_vert_gauche = 0x7f050001;

        public static final int android_green = 0x7f05001d;

        public static final int background = 0x7f050020;

        public static final int black = 0x7f050025;

        public static final int color_button = 0x7f05002e;

        public static final int contents_text = 0x7f05002f;

        public static final int encode_view = 0x7f050034;

        public static final int fond_appli = 0x7f050037;

        public static final int fond_button = 0x7f050038;

        public static final int fond_editText = 0x7f050039;

        public static final int fond_ligne = 0x7f05003a;

        public static final int fond_mouvcourant_alt1 = 0x7f05003b;

        public static final int fond_mouvcourant_alt2 = 0x7f05003c;

        public static final int fond_transparent_dialog = 0x7f05003d;

        public static final int honeycombish_blue = 0x7f050042;

        public static final int link_color = 0x7f050043;

        public static final int menu_focused = 0x7f050050;

        public static final int menu_normal = 0x7f050051;

        public static final int menu_pressed = 0x7f050052;

        public static final int orange = 0x7f050056;

        public static final int possible_result_points = 0x7f050057;

        public static final int result_minor_text = 0x7f050060;

        public static final int result_points = 0x7f050061;

        public static final int result_text = 0x7f050062;

        public static final int result_view = 0x7f050063;

        public static final int soft_grey = 0x7f05006a;

        public static final int status_text = 0x7f05006b;

        public static final int text_color = 0x7f050072;

        public static final int titlebackgroundcolor = 0x7f050073;

        public static final int titletextcolor = 0x7f050074;

        public static final int transparent = 0x7f050077;

        public static final int txt_color = 0x7f050078;

        public static final int txt_color_bouton_fond_bleu = 0x7f050079;

        public static final int txt_color_edittext_connexion = 0x7f05007a;

        public static final int txt_titre_activity = 0x7f05007b;

        public static final int txt_titre_color = 0x7f05007c;

        public static final int viewfinder_laser = 0x7f05007d;

        public static final int viewfinder_mask = 0x7f05007e;

        public static final int window_background = 0x7f05007f;

    }
    public static final class dimen {
        private dimen() {}
        public static final int dim_btn_tagbar = 0x7f06005a;

        public static final int dim_height_btn_cb = 0x7f06005b;

        public static final int dim_height_btn_en_cours = 0x7f06005c;

        public static final int dim_height_btn_mvt_realise = 0x7f06005d;

        public static final int dim_height_input = 0x7f06005e;

        public static final int dim_height_ligne_cursor = 0x7f06005f;

        public static final int dim_height_popup_non_conf = 0x7f060060;

        public static final int dim_heigth_picto_cursor = 0x7f060061;

        public static final int dim_heigth_picto_cursor_chantier = 0x7f060062;

        public static final int dim_marginR_btn_encours = 0x7f060063;

        public static final int dim_marginT_btn_encours = 0x7f060064;

        public static final int dim_max_height_btn_tagbar = 0x7f060065;

        public static final int dim_max_height_logo = 0x7f060066;

        public static final int dim_max_width_logo = 0x7f060067;

        public static final int dim_min_width_popup = 0x7f060068;

        public static final int dim_text_size_global = 0x7f060069;

        public static final int dim_text_size_global_dynamique = 0x7f06006a;

        public static final int dim_text_size_global_dynamique_cb = 0x7f06006b;

        public static final int dim_text_size_global_spinner = 0x7f06006c;

        public static final int dim_text_size_layoutconnexion = 0x7f06006d;

        public static final int dim_width_btn_cb = 0x7f06006e;

        public static final int dim_width_btn_en_cours = 0x7f06006f;

        public static final int dim_width_btn_en_cours_photo = 0x7f060070;

        public static final int dim_width_btn_mvt_realise = 0x7f060071;

        public static final int dim_width_btn_popup = 0x7f060072;

        public static final int dim_width_edit_text = 0x7f060073;

        public static final int dim_width_layout_connexion = 0x7f060074;

        public static final int dim_width_libelle = 0x7f060075;

        public static final int dim_width_picto_cursor = 0x7f060076;

        public static final int dim_width_picto_cursor_chantier = 0x7f060077;

        public static final int dim_width_spinner = 0x7f060078;

        public static final int dim_width_spinner_layout_hour = 0x7f060079;

        public static final int dim_width_spinner_layout_hour_max = 0x7f06007a;

        public static final int frag_rounding_radius = 0x7f06007d;

        public static final int half_padding = 0x7f06007e;

        public static final int hauteur_img_thumb = 0x7f06007f;

        public static final int largeur_img_thumb = 0x7f060087;

        public static final int progress_action_padding = 0x7f060097;

        public static final int standard_padding = 0x7f060098;

        public static final int testdim_text_size_global_spinner = 0x7f06009d;

        public static final int textsize = 0x7f06009e;

    }
    public static final class drawable {
        private drawable() {}
        public static final int actionbar_tab_bg = 0x7f07004f;

        public static final int actionbar_tab_bg_current = 0x7f070050;

        public static final int ad_action_bar_gradient_bak = 0x7f070051;

        public static final int ad_btn_check_holo_light = 0x7f070052;

        public static final int ad_btn_check_off_pressed_holo_light = 0x7f070053;

        public static final int ad_btn_check_on_pressed_holo_light = 0x7f070054;

        public static final int ad_btn_radio_holo_light = 0x7f070055;

        public static final int ad_btn_radio_off_pressed_holo_light = 0x7f070056;

        public static final int ad_btn_radio_on_pressed_holo_light = 0x7f070057;

        public static final int ad_logo = 0x7f070058;

        public static final int ad_menu_dropdown_panel_holo_light = 0x7f070059;

        public static final int ad_selectable_background = 0x7f07005a;

        public static final int ad_spinner_background_holo_light = 0x7f07005b;

        public static final int ad_spinner_focused_holo_light = 0x7f07005c;

        public static final int ad_spinner_pressed_holo_light = 0x7f07005d;

        public static final int ad_tab_selected_holo = 0x7f07005e;

        public static final int ad_tab_selected_pressed_holo = 0x7f07005f;

        public static final int ad_tab_unselected_holo = 0x7f070060;

        public static final int android = 0x7f070061;

        public static final int appli_ecotm10 = 0x7f070062;

        public static final int appli_ecotm11 = 0x7f070063;

        public static final int appli_ecotm12 = 0x7f070064;

        public static final int appli_ecotm13 = 0x7f070065;

        public static final int appli_ecotm14 = 0x7f070066;

        public static final int appli_ecotm15 = 0x7f070067;

        public static final int appli_ecotm16 = 0x7f070068;

        public static final int appli_ecotm17 = 0x7f070069;

        public static final int appli_ecotm3 = 0x7f07006a;

        public static final int appli_ecotm4 = 0x7f07006b;

        public static final int appli_ecotm5 = 0x7f07006c;

        public static final int appli_ecotm6 = 0x7f07006d;

        public static final int appli_ecotm7 = 0x7f07006e;

        public static final int appli_ok_ecobm4 = 0x7f07006f;

        public static final int arrow = 0x7f070070;

        public static final int back = 0x7f070071;

        public static final int back_icon = 0x7f070072;

        public static final int bg_table = 0x7f070073;

        public static final int border_styles = 0x7f070074;

        public static final int bouton_annuler = 0x7f070075;

        public static final int bouton_bennes = 0x7f070076;

        public static final int bouton_deconnect = 0x7f070077;

        public static final int bouton_demarrer = 0x7f070078;

        public static final int bouton_details = 0x7f070079;

        public static final int bouton_effacer = 0x7f07007a;

        public static final int bouton_menu_refresh = 0x7f07007b;

        public static final int bouton_menu_refresh_petit = 0x7f07007c;

        public static final int bouton_nc = 0x7f07007d;

        public static final int bouton_ok = 0x7f07007e;

        public static final int bouton_parler = 0x7f07007f;

        public static final int bouton_pause = 0x7f070080;

        public static final int bouton_photos = 0x7f070081;

        public static final int bouton_qrcode = 0x7f070082;

        public static final int bouton_reprise = 0x7f070083;

        public static final int bouton_signature = 0x7f070084;

        public static final int bouton_terminer = 0x7f070085;

        public static final int bouton_valider = 0x7f070086;

        public static final int bouton_valider_disable = 0x7f070087;

        public static final int btn_check_off_holo_light = 0x7f070088;

        public static final int btn_check_on_holo_light = 0x7f070089;

        public static final int btn_pesee = 0x7f07008e;

        public static final int btn_radio_off_holo_light = 0x7f07008f;

        public static final int btn_radio_on_holo_light = 0x7f070092;

        public static final int button_blue_rew = 0x7f070095;

        public static final int button_delete_red = 0x7f070096;

        public static final int button_shadow = 0x7f070097;

        public static final int custom_edit_text_cursor = 0x7f070098;

        public static final int custom_edittext_global = 0x7f070099;

        public static final int custom_edittext_popup = 0x7f07009a;

        public static final int custom_spinner_global = 0x7f07009b;

        public static final int delete = 0x7f07009c;

        public static final int ecobenneicone = 0x7f07009d;

        public static final int ecotm_icon = 0x7f07009e;

        public static final int fond = 0x7f07009f;

        public static final int fond_texte = 0x7f0700a0;

        public static final int forward_icon = 0x7f0700a1;

        public static final int gradient_bg = 0x7f0700a2;

        public static final int gradient_bg_hover = 0x7f0700a3;

        public static final int gradient_separator = 0x7f0700a4;

        public static final int heart = 0x7f0700a5;

        public static final int ic_launcher = 0x7f0700a6;

        public static final int ic_menu_refresh_holo_light = 0x7f0700a7;

        public static final int ic_menu_star_holo_light = 0x7f0700a8;

        public static final int ic_stat_android = 0x7f0700a9;

        public static final int icon = 0x7f0700aa;

        public static final int icon_modifs = 0x7f0700ab;

        public static final int image_bg = 0x7f0700ac;

        public static final int launcher_icon = 0x7f0700ad;

        public static final int list_selector = 0x7f0700ae;

        public static final int logo_hd = 0x7f0700af;

        public static final int logo_petit = 0x7f0700b0;

        public static final int logokerlog = 0x7f0700b1;

        public static final int menu_selector = 0x7f0700b2;

        public static final int no_image = 0x7f0700b3;

        public static final int play = 0x7f0700c0;

        public static final int rect_shape = 0x7f0700c1;

        public static final int rect_shape_bottom = 0x7f0700c2;

        public static final int rect_shape_top = 0x7f0700c3;

        public static final int refresh = 0x7f0700c4;

        public static final int rf_fond_boutton_bleu = 0x7f0700c5;

        public static final int rf_picto_corbeille = 0x7f0700c6;

        public static final int rf_picto_spinner_global = 0x7f0700c7;

        public static final int round_rect_shape = 0x7f0700c8;

        public static final int round_rect_shape_disable = 0x7f0700c9;

        public static final int rounded_rect = 0x7f0700ca;

        public static final int row_border = 0x7f0700cb;

        public static final int selected_background = 0x7f0700cc;

        public static final int settings = 0x7f0700cd;

        public static final int share_via_barcode = 0x7f0700ce;

        public static final int shopper_icon = 0x7f0700cf;

        public static final int sort_asc = 0x7f0700d0;

        public static final int sort_desc = 0x7f0700d1;

        public static final int spinner_background = 0x7f0700d2;

        public static final int spinner_default_holo_light = 0x7f0700d3;

        public static final int spinner_disabled_holo_light = 0x7f0700d4;

        public static final int tabbar = 0x7f0700d5;

        public static final int tabbar_encours = 0x7f0700d6;

        public static final int titre_app = 0x7f0700d8;

    }
    public static final class id {
        private id() {}
        public static final int PhotosECOBM = 0x7f080005;

        public static final int WebViewContentLog = 0x7f08000b;

        public static final int activity_splash_progress_bar = 0x7f080045;

        public static final int btnAjouterLigneTri = 0x7f080061;

        public static final int btnAjouterLigneTriOld = 0x7f080062;

        public static final int btnAnnuler = 0x7f080063;

        public static final int btnAnnulerFicheTri = 0x7f080064;

        public static final int btnAnnulerFicheTriOld = 0x7f080065;

        public static final int btnAnnulerTableTri = 0x7f080066;

        public static final int btnBadgeNFC = 0x7f080067;

        public static final int btnBadgeOublie = 0x7f080068;

        public static final int btnCaracterisation = 0x7f080069;

        public static final int btnCreationCaracterisationSortie = 0x7f08006a;

        public static final int btnMaj = 0x7f08006b;

        public static final int btnPeseeBrutPrincipale = 0x7f08006c;

        public static final int btnPeseeTarePrincipale = 0x7f08006d;

        public static final int btnPhotosFicheTri = 0x7f08006e;

        public static final int btnPrelevementNonRealise = 0x7f08006f;

        public static final int btnPrevelementRealise = 0x7f080070;

        public static final int btnRetour = 0x7f080071;

        public static final int btnSaisieBadge = 0x7f080072;

        public static final int btnSupprimerLigneTri = 0x7f080073;

        public static final int btnSupprimerPhotos = 0x7f080074;

        public static final int btnSupprimerPhotosOLd = 0x7f080075;

        public static final int btnValider = 0x7f080076;

        public static final int btnValiderFicheTri = 0x7f080077;

        public static final int btnValiderFicheTriOld = 0x7f080078;

        public static final int btnValiderTableTri = 0x7f080079;

        public static final int btn_app = 0x7f08007a;

        public static final int btn_check = 0x7f08007b;

        public static final int btn_get_barcode = 0x7f08007c;

        public static final int btn_precedent = 0x7f08007d;

        public static final int btn_quit_app = 0x7f08007e;

        public static final int btn_refresh_app = 0x7f08007f;

        public static final int btn_retour = 0x7f080080;

        public static final int btn_suivant = 0x7f080081;

        public static final int btn_titre_app = 0x7f080082;

        public static final int btn_valider_barcode = 0x7f080083;

        public static final int btn_valider_param = 0x7f080084;

        public static final int content = 0x7f08009b;

        public static final int ctvFtpMessage = 0x7f08009f;

        public static final int editTextPopup = 0x7f0800bc;

        public static final int galleryPhotosECOBM = 0x7f0800cb;

        public static final int idTabbarEcotm = 0x7f0800d8;

        public static final int identificationGridLayout = 0x7f0800d9;

        public static final int imageButton1 = 0x7f0800de;

        public static final int imageLayout = 0x7f0800df;

        public static final int imageView2 = 0x7f0800e0;

        public static final int imgSign = 0x7f0800e1;

        public static final int imgSign2 = 0x7f0800e2;

        public static final int layoutFenetreValide = 0x7f0800eb;

        public static final int lblAcceptationCollecte = 0x7f0800ec;

        public static final int lblArticle = 0x7f0800ed;

        public static final int lblBrutPrincipale = 0x7f0800ee;

        public static final int lblChantier = 0x7f0800ef;

        public static final int lblClient = 0x7f0800f0;

        public static final int lblColBrut = 0x7f0800f1;

        public static final int lblColCode = 0x7f0800f2;

        public static final int lblColNet = 0x7f0800f3;

        public static final int lblColPeseeBrut = 0x7f0800f4;

        public static final int lblColPeseeTare = 0x7f0800f5;

        public static final int lblColPourcentage = 0x7f0800f6;

        public static final int lblColQteStock = 0x7f0800f7;

        public static final int lblColRadio = 0x7f0800f8;

        public static final int lblColTare = 0x7f0800f9;

        public static final int lblColUnite = 0x7f0800fa;

        public static final int lblCommetaire = 0x7f0800fb;

        public static final int lblDate = 0x7f0800fc;

        public static final int lblFlux = 0x7f0800fd;

        public static final int lblHeure = 0x7f0800fe;

        public static final int lblImmatriculation = 0x7f0800ff;

        public static final int lblInfoCom = 0x7f080100;

        public static final int lblNet = 0x7f080101;

        public static final int lblNonConf = 0x7f080102;

        public static final int lblNumBonTrSignature = 0x7f080103;

        public static final int lblNumBonTrSignature2 = 0x7f080104;

        public static final int lblNumBonTri = 0x7f080105;

        public static final int lblNumTourne = 0x7f080106;

        public static final int lblParamIP = 0x7f080107;

        public static final int lblPersonnesPresentes = 0x7f080108;

        public static final int lblQte = 0x7f080109;

        public static final int lblQteInitiale = 0x7f08010a;

        public static final int lblQteInitialeSynthese = 0x7f08010b;

        public static final int lblTare = 0x7f08010c;

        public static final int linearLayout1 = 0x7f080112;

        public static final int llPrincipale = 0x7f080116;

        public static final int ln1 = 0x7f080117;

        public static final int lnScroll = 0x7f080118;

        public static final int ln_title = 0x7f080119;

        public static final int loadingPanel = 0x7f08011a;

        public static final int logoimageView = 0x7f08011b;

        public static final int menu_apropos = 0x7f08011f;

        public static final int menu_bd = 0x7f080120;

        public static final int menu_param = 0x7f080121;

        public static final int menu_perfs = 0x7f080122;

        public static final int menu_politique = 0x7f080123;

        public static final int menu_refresh = 0x7f080124;

        public static final int message = 0x7f080125;

        public static final int negativeButton = 0x7f080129;

        public static final int neutralButton = 0x7f08012a;

        public static final int parentLayoutZoom = 0x7f08013b;

        public static final int positiveButton = 0x7f080142;

        public static final int radioBtncceptationCollecteNon = 0x7f080147;

        public static final int radioBtncceptationCollecteOui = 0x7f080148;

        public static final int radioGroupAcceptationCollecte = 0x7f080149;

        public static final int refreshDate = 0x7f08014c;

        public static final int scrollview = 0x7f080156;

        public static final int spinnerChantier = 0x7f08016d;

        public static final int spinnerClient = 0x7f08016e;

        public static final int spinnerFlux = 0x7f08016f;

        public static final int spinnerNumTournee = 0x7f080170;

        public static final int splash = 0x7f080171;

        public static final int svListBon = 0x7f080186;

        public static final int switcherPhotosECOBM = 0x7f080187;

        public static final int tableRow1 = 0x7f080189;

        public static final int tableRowInfos1 = 0x7f08018a;

        public static final int tableRowInfos2 = 0x7f08018b;

        public static final int tableRowInfos3 = 0x7f08018c;

        public static final int tableRowInfos4 = 0x7f08018d;

        public static final int tableRowInfos5 = 0x7f08018e;

        public static final int tableRowInfos6 = 0x7f08018f;

        public static final int tblHeader = 0x7f08019d;

        public static final int tbleInfos = 0x7f08019e;

        public static final int tbleTri = 0x7f08019f;

        public static final int text1 = 0x7f0801a1;

        public static final int text2 = 0x7f0801a2;

        public static final int title = 0x7f0801a6;

        public static final int titre_app = 0x7f0801a9;

        public static final int txtArticle = 0x7f0801b0;

        public static final int txtAvancement = 0x7f0801b1;

        public static final int txtBadgeNFC = 0x7f0801b2;

        public static final int txtBrutPrincipale = 0x7f0801b3;

        public static final int txtChantier = 0x7f0801b4;

        public static final int txtClient = 0x7f0801b5;

        public static final int txtCommentaire = 0x7f0801b6;

        public static final int txtConnection = 0x7f0801b7;

        public static final int txtDate = 0x7f0801b8;

        public static final int txtFinaleP1 = 0x7f0801b9;

        public static final int txtFinaleP1Synthese = 0x7f0801ba;

        public static final int txtHeure = 0x7f0801bb;

        public static final int txtImmatriculation = 0x7f0801bc;

        public static final int txtInfoCom = 0x7f0801bd;

        public static final int txtInfoIncompatible = 0x7f0801be;

        public static final int txtInfosSyntheses = 0x7f0801bf;

        public static final int txtNetPrincipale = 0x7f0801c0;

        public static final int txtNonConf = 0x7f0801c1;

        public static final int txtNumBonTri = 0x7f0801c2;

        public static final int txtObservation = 0x7f0801c3;

        public static final int txtPersonnesPresentes = 0x7f0801c4;

        public static final int txtPrelevement = 0x7f0801c5;

        public static final int txtQte = 0x7f0801c6;

        public static final int txtQteInitiale = 0x7f0801c7;

        public static final int txtQteInitialeSynthese = 0x7f0801c8;

        public static final int txtQteP1 = 0x7f0801c9;

        public static final int txtQteP1Synthese = 0x7f0801ca;

        public static final int txtSortie = 0x7f0801cb;

        public static final int txtTarePrincipale = 0x7f0801cc;

        public static final int txtTypeTableTri = 0x7f0801cd;

        public static final int txt_login_barcode = 0x7f0801ce;

        public static final int txt_param_url_serveur = 0x7f0801cf;

        public static final int txt_password_barcode = 0x7f0801d0;

    }
    public static final class layout {
        private layout() {}
        public static final int activity_badge_nfc = 0x7f0b001c;

        public static final int activity_caracterisation = 0x7f0b001d;

        public static final int activity_creation_caracterisation_sortie = 0x7f0b001e;

        public static final int activity_creation_reception = 0x7f0b001f;

        public static final int activity_fenetre_tri_caracterisation_entrante = 0x7f0b0020;

        public static final int activity_fenetre_tri_reception = 0x7f0b0021;

        public static final int activity_incompatible_version = 0x7f0b0022;

        public static final int activity_list_caracterisation = 0x7f0b0023;

        public static final int activity_qrcode = 0x7f0b0024;

        public static final int activity_send_log = 0x7f0b0025;

        public static final int activity_syntheses_tri_caracterisation = 0x7f0b0026;

        public static final int activity_syntheses_tri_reception = 0x7f0b0027;

        public static final int camera = 0x7f0b0028;

        public static final int ecotm_action_bar = 0x7f0b002c;

        public static final int layout_apropos = 0x7f0b002d;

        public static final int layout_connection = 0x7f0b002e;

        public static final int layout_custom_dialog = 0x7f0b002f;

        public static final int layout_fenetre_tri_valide = 0x7f0b0030;

        public static final int layout_log = 0x7f0b0031;

        public static final int layout_params = 0x7f0b0032;

        public static final int layout_splash = 0x7f0b0033;

        public static final int layout_synthese = 0x7f0b0034;

        public static final int layout_table_tri = 0x7f0b0035;

        public static final int popup_avec_edit_text = 0x7f0b0045;

        public static final int simple_dropdown_item_2line = 0x7f0b0049;

        public static final int spinner_item = 0x7f0b004a;

    }
    public static final class menu {
        private menu() {}
        public static final int mainmenu = 0x7f0c0000;

    }
    public static final class string {
        private string() {}
        public static final int COL_ARTICLE = 0x7f0e0000;

        public static final int COL_BRUT = 0x7f0e0001;

        public static final int COL_CLIENT = 0x7f0e0002;

        public static final int COL_CLIENT_CARAC = 0x7f0e0003;

        public static final int COL_COMMUNE_CARAC = 0x7f0e0004;

        public static final int COL_DATE_CARAC = 0x7f0e0005;

        public static final int COL_FLUX_CARAC = 0x7f0e0006;

        public static final int COL_HEURE_CARAC = 0x7f0e0007;

        public static final int COL_NET = 0x7f0e0008;

        public static final int COL_NOM_CHAUFFEUR = 0x7f0e0009;

        public static final int COL_NUM_BON = 0x7f0e000a;

        public static final int COL_NUM_IMMAT = 0x7f0e000b;

        public static final int COL_POURCENT = 0x7f0e000c;

        public static final int COL_QTE = 0x7f0e000d;

        public static final int COL_SORTIE = 0x7f0e000e;

        public static final int COL_TARE = 0x7f0e000f;

        public static final int COL_TOURNEE_CARAC = 0x7f0e0010;

        public static final int COL_UNITE = 0x7f0e0011;

        public static final int TITRE_PHOTOS = 0x7f0e0012;

        public static final int TXT_BUTTON_CHECK_CONNECTION = 0x7f0e0013;

        public static final int TXT_BUTTON_SUPPR_PHOTO = 0x7f0e0014;

        public static final int TXT_CHARGEMENT_PRESTATION = 0x7f0e0015;

        public static final int TXT_CHK_BONS_VALIDES = 0x7f0e0016;

        public static final int TXT_CONNECTION_STATUS = 0x7f0e0017;

        public static final int TXT_ERREUR_VOCALE = 0x7f0e0018;

        public static final int TXT_ERROR_SUPPR_PHOTO = 0x7f0e0019;

        public static final int TXT_IP_ADRESSE_INVALIDE = 0x7f0e001a;

        public static final int TXT_LOGIN_PASSWORD_INCORRECT = 0x7f0e001b;

        public static final int TXT_MESSAGE_CONFIRM_QUIT_APP = 0x7f0e001c;

        public static final int TXT_MESSAGE_DECONNEXION = 0x7f0e001d;

        public static final int TXT_MSG_AUCUNE_PRESTATION = 0x7f0e001e;

        public static final int TXT_MSG_AUCUN_RESEAU = 0x7f0e001f;

        public static final int TXT_MSG_CHANGE_USER = 0x7f0e0020;

        public static final int TXT_MSG_CONNEXION_IMPOSSIBLE = 0x7f0e0021;

        public static final int TXT_MSG_PHOTOS = 0x7f0e0022;

        public static final int TXT_MSG_PROBLEME_SCAN = 0x7f0e0023;

        public static final int TXT_MSG_QRCODE = 0x7f0e0024;

        public static final int TXT_MSG_REMPLIR_PARAMETRES = 0x7f0e0025;

        public static final int TXT_MSG_RESULTAT_VALIDATION_RECHERCHE = 0x7f0e0026;

        public static final int TXT_MSG_VALIDATION_RECHERCHE = 0x7f0e0027;

        public static final int TXT_NOT_LOGGED = 0x7f0e0028;

        public static final int TXT_PARAM_LOGIN = 0x7f0e0029;

        public static final int TXT_PARAM_PWD = 0x7f0e002a;

        public static final int TXT_PARAM_URL = 0x7f0e002b;

        public static final int TXT_PATIENTER = 0x7f0e002c;

        public static final int TXT_PORT_IP_ADRESSE_INVALIDE = 0x7f0e002d;

        public static final int TXT_PREFIX_DETAILS_ARTICLE = 0x7f0e002e;

        public static final int TXT_PREFIX_DETAILS_CHANTIER = 0x7f0e002f;

        public static final int TXT_PREFIX_DETAILS_CLIENT = 0x7f0e0030;

        public static final int TXT_PREFIX_DETAILS_DATE_BON = 0x7f0e0031;

        public static final int TXT_PREFIX_DETAILS_IMMATRICULATION = 0x7f0e0032;

        public static final int TXT_PREFIX_DETAILS_NUM_BON = 0x7f0e0033;

        public static final int TXT_PREFIX_DETAILS_NUM_BON_MANUEL = 0x7f0e0034;

        public static final int TXT_PREFIX_DETAILS_NUM_BON_MANUEL2 = 0x7f0e0035;

        public static final int TXT_PREFIX_DETAILS_NUM_CONTRAT = 0x7f0e0036;

        public static final int TXT_PREFIX_DETAILS_NUM_REMORQUE = 0x7f0e0037;

        public static final int TXT_PREFIX_DETAILS_P1 = 0x7f0e0038;

        public static final int TXT_PREFIX_DETAILS_P2 = 0x7f0e0039;

        public static final int TXT_PREFIX_DETAILS_QTE = 0x7f0e003a;

        public static final int TXT_PREFIX_DETAILS_TARIFS = 0x7f0e003b;

        public static final int TXT_PREFIX_DETAILS_TRANSPORTEUR = 0x7f0e003c;

        public static final int TXT_PREFIX_DETAILS_TYPE_CONTENANT = 0x7f0e003d;

        public static final int TXT_RECHERCHER = 0x7f0e003e;

        public static final int TXT_TITRE_ARTICLE = 0x7f0e003f;

        public static final int TXT_TITRE_CLIENT = 0x7f0e0040;

        public static final int TXT_TITRE_CONFIRM_QUIT_APP = 0x7f0e0041;

        public static final int TXT_TITRE_IMMATRICULATION = 0x7f0e0042;

        public static final int TXT_TITRE_INFO_COM = 0x7f0e0043;

        public static final int TXT_TITRE_NON_CONF = 0x7f0e0044;

        public static final int TXT_TITRE_QTE = 0x7f0e0045;

        public static final int TXT_TITRE_QTE_INITIALE = 0x7f0e0046;

        public static final int TXT_TITRE_SIGNATURE = 0x7f0e0047;

        public static final int TXT_TITRE_SIGNATURE1 = 0x7f0e0048;

        public static final int TXT_TITRE_SIGNATURE2 = 0x7f0e0049;

        public static final int TXT_TITRE_TRI_BON = 0x7f0e004a;

        public static final int app_name = 0x7f0e0067;

        public static final int app_version = 0x7f0e0068;

        public static final int badge_inconnu = 0x7f0e0069;

        public static final int badge_oublie = 0x7f0e006a;

        public static final int btn_ajout_photos = 0x7f0e006b;

        public static final int btn_maj = 0x7f0e006c;

        public static final int btn_supp_photos = 0x7f0e006d;

        public static final int button_VALID = 0x7f0e006e;

        public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f0e006f;

        public static final int default_web_client_id = 0x7f0e0071;

        public static final int envoie_en_cour = 0x7f0e0072;

        public static final int erreur_collecte = 0x7f0e0073;

        public static final int erreur_creation_reception = 0x7f0e0074;

        public static final int erreur_depassement_pourcentage = 0x7f0e0075;

        public static final int erreur_envoie = 0x7f0e0076;

        public static final int erreur_motif_non_prelevement = 0x7f0e0077;

        public static final int erreur_telechargement_apk_maj = 0x7f0e0078;

        public static final int file_provider_authority = 0x7f0e0079;

        public static final int gcm_defaultSenderId = 0x7f0e007a;

        public static final int google_api_key = 0x7f0e007b;

        public static final int google_app_id = 0x7f0e007c;

        public static final int google_crash_reporting_api_key = 0x7f0e007d;

        public static final int google_storage_bucket = 0x7f0e007e;

        public static final int heureDebut = 0x7f0e007f;

        public static final int lblChantier = 0x7f0e0080;

        public static final int lblClient = 0x7f0e0081;

        public static final int lblDate = 0x7f0e0082;

        public static final int lblHeure = 0x7f0e0083;

        public static final int lblImmatriculation = 0x7f0e0084;

        public static final int lblNumTourne = 0x7f0e0085;

        public static final int lbl_Brut = 0x7f0e0086;

        public static final int lbl_Net = 0x7f0e0087;

        public static final int lbl_Tare = 0x7f0e0088;

        public static final int lbl_commentaire = 0x7f0e0089;

        public static final int lbl_personnes_presentes = 0x7f0e008a;

        public static final int lblflux = 0x7f0e008b;

        public static final int motif_non_prelevement = 0x7f0e008c;

        public static final int msg_aucun_caracterisation = 0x7f0e008d;

        public static final int project_id = 0x7f0e008e;

        public static final int return_button = 0x7f0e008f;

        public static final int titre_datepicker_date = 0x7f0e0092;

        public static final int txtAcceptationCollecte = 0x7f0e0093;

        public static final int txtObservation = 0x7f0e0094;

        public static final int txtPrelevement = 0x7f0e0095;

        public static final int txtPrelevementNonRealise = 0x7f0e0096;

        public static final int txtPrelevementRealise = 0x7f0e0097;

        public static final int txt_annuler = 0x7f0e0098;

        public static final int txt_caracterisation = 0x7f0e0099;

        public static final int txt_creation_caracterisation_sortie = 0x7f0e009a;

        public static final int txt_creation_reception = 0x7f0e009b;

        public static final int txt_erreur_version = 0x7f0e009c;

        public static final int txt_message_erreur_handler = 0x7f0e009d;

        public static final int txt_msg_info_begin_download = 0x7f0e009e;

        public static final int txt_msg_info_begin_installation = 0x7f0e009f;

        public static final int txt_msg_info_downloading = 0x7f0e00a0;

        public static final int txt_msg_scan = 0x7f0e00a1;

        public static final int txt_nfc = 0x7f0e00a2;

        public static final int txt_non = 0x7f0e00a3;

        public static final int txt_ok = 0x7f0e00a4;

        public static final int txt_oui = 0x7f0e00a5;

        public static final int txt_pesee = 0x7f0e00a6;

        public static final int txt_saisie_badge = 0x7f0e00a7;

        public static final int version_inexistante_apk_maj = 0x7f0e00a8;

    }
    public static final class style {
        private style() {}
        public static final int ActivityAnimation = 0x7f0f0000;

        public static final int Dialog = 0x7f0f00a2;

        public static final int DialogText = 0x7f0f00a3;

        public static final int DialogText_Title = 0x7f0f00a4;

        public static final int Theme = 0x7f0f00fd;

        public static final int Theme_UserDialog = 0x7f0f0114;

        public static final int WindowTitleBackground = 0x7f0f016a;

        public static final int customTheme = 0x7f0f016b;

    }
    public static final class styleable {
        private styleable() {}
        public static final int[] MyGallery = { 0x0101004c };
        public static final int MyGallery_android_galleryItemBackground = 0;

    }
    public static final class xml {
        private xml() {}
        public static final int file_provider_paths = 0x7f110000;

        public static final int network_security_config = 0x7f110001;

    }
}
