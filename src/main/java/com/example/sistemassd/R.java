package com.example.sistemassd;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f0d0000;

        public static final int ic_launcher_round = 0x7f0d0001;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_login = 0x7f0b0025;

        public static final int activity_criar_conta = 0x7f0b0022;

        public static final int activity_main = 0x7f0b0026;

        public static final int activity_enviar_megas = 0x7f0b0023;

        public static final int activity_historico = 0x7f0b0024;

        public static final int activity_splash = 0x7f0b002b;

        public static final int activity_configuracoes = 0x7f0b0020;

        public static final int activity_perfil = 0x7f0b0027;

        public static final int activity_colecao_sim = 0x7f0b001f;

        public static final int item_historico = 0x7f0b0044;

        public static final int activity_sessao = 0x7f0b002a;

        public static final int dialog_confirmar_sessao = 0x7f0b003f;

        public static final int activity_webhook = 0x7f0b002e;

        public static final int activity_transferir_credito = 0x7f0b002d;

        public static final int activity_servicos = 0x7f0b0029;

        public static final int activity_recebimentos = 0x7f0b0028;

        public static final int activity_console = 0x7f0b0021;

        public static final int dialog_detalhes_ussd = 0x7f0b0040;

        public static final int item_pedido_admin = 0x7f0b0045;

        public static final int activity_admin = 0x7f0b001d;

        public static final int activity_admin_pedidos = 0x7f0b001e;

        public static final int activity_acoes_rapidas = 0x7f0b001c;

        public static final int activity_stock = 0x7f0b002c;

        public static final int dialog_menu_conta = 0x7f0b0041;
    }

    public static final class id {
        private id() {}

        public static final int txtDispositivoPerfil = 0x7f080247;

        public static final int edtMensagemFalhaUssd = 0x7f0800ef;

        public static final int btnGerarBotToken = 0x7f080072;

        public static final int txtUidPerfil = 0x7f080288;

        public static final int txtStatusBotToken = 0x7f080275;

        public static final int btnCriarConta = 0x7f08006b;

        public static final int btnEsqueciSenha = 0x7f080070;

        public static final int tituloRecebimentosApi = 0x7f08022d;

        public static final int btnWebhook = 0x7f08009d;

        public static final int btnRecebimentos = 0x7f080089;

        public static final int detalheNumero = 0x7f0800d2;

        public static final int txtResumoQuantidade = 0x7f08026d;

        public static final int btnPermissoesLocal = 0x7f080086;

        public static final int cardSim1 = 0x7f0800a1;

        public static final int secaoRegrasUssd = 0x7f0801df;

        public static final int spnAcaoFalhaUssd = 0x7f0801f5;

        public static final int progressStock = 0x7f0801b1;

        public static final int historicoMb = 0x7f08011d;

        public static final int edtNumeroCredito = 0x7f0800f3;

        public static final int btnMenuStockDialog = 0x7f080083;

        public static final int edtApiRecebimentosUrl = 0x7f0800eb;

        public static final int cardPedidos = 0x7f0800a0;

        public static final int tituloPermissoes = 0x7f08022c;

        public static final int txtTotalRecebimentos = 0x7f080285;

        public static final int txtResultadoStock = 0x7f08026c;

        public static final int txtConcluidasStock = 0x7f080244;

        public static final int imgFotoPerfil = 0x7f08012a;

        public static final int btnEnviarMegas = 0x7f08006e;

        public static final int txtTotal = 0x7f08027f;

        public static final int navRecebimentos = 0x7f080181;

        public static final int radioStock5GB = 0x7f0801b7;

        public static final int txtMensagemPedidos = 0x7f080257;

        public static final int edtQuantidadeProducoes = 0x7f0800f4;

        public static final int edtLimiteSim2Local = 0x7f0800ee;

        public static final int txtStatusServidor = 0x7f08027a;

        public static final int imgLogo = 0x7f08012b;

        public static final int btnVoltarLocal = 0x7f080096;

        public static final int txtStatusPedido = 0x7f080277;

        public static final int radioVozDesativada = 0x7f0801ba;

        public static final int edtNome = 0x7f0800f1;

        public static final int txtCancelado = 0x7f080241;

        public static final int btnMenuTransferirCredito = 0x7f080084;

        public static final int spDispositivoCredito = 0x7f0801ee;

        public static final int tituloLimites = 0x7f08022b;

        public static final int listaHistorico = 0x7f08013e;

        public static final int btnMenuFechar = 0x7f080080;

        public static final int spSIM = 0x7f0801ef;

        public static final int txtTelefonePedido = 0x7f08027e;

        public static final int edtNumero = 0x7f0800f2;

        public static final int txtCidadePedido = 0x7f080242;

        public static final int btnRecusar = 0x7f08008a;

        public static final int recyclerPedidos = 0x7f0801be;

        public static final int accountControls = 0x7f080030;

        public static final int txtNumeroSim2 = 0x7f080260;

        public static final int txtPendentesStock = 0x7f080265;

        public static final int btnAlterarFoto = 0x7f08005c;

        public static final int radioPacoteStock = 0x7f0801b6;

        public static final int listaRegrasFalhaUssd = 0x7f080140;

        public static final int spSimCredito = 0x7f0801f0;

        public static final int radioVozCada = 0x7f0801b9;

        public static final int listaRecebimentos = 0x7f08013f;

        public static final int edtLimiteSim1Local = 0x7f0800ed;

        public static final int txtGBAtivos = 0x7f080254;

        public static final int txtTotalPedidos = 0x7f080283;

        public static final int btnIniciarCredito = 0x7f080077;

        public static final int btnPararWebhook = 0x7f080085;

        public static final int detalheQuantidade = 0x7f0800d3;

        public static final int txtStatusConsole = 0x7f080276;

        public static final int txtModeloPerfil = 0x7f08025c;

        public static final int btnHistorico = 0x7f080076;

        public static final int txtQuantidadeLogs = 0x7f080269;

        public static final int txtSaldoAtual = 0x7f08026e;

        public static final int detalheEstado = 0x7f0800cf;

        public static final int listaRegrasSucessoUssd = 0x7f080141;

        public static final int navConsole = 0x7f08017d;

        public static final int btnEntrar = 0x7f08006c;

        public static final int txtCodigoUSSD = 0x7f080243;

        public static final int detalheDispositivo = 0x7f0800ce;

        public static final int txtTotalGB = 0x7f080281;

        public static final int edtValorCredito = 0x7f0800f7;

        public static final int bottomNavigation = 0x7f080058;

        public static final int btnMenuContasDialog = 0x7f08007c;

        public static final int txtPendente = 0x7f080264;

        public static final int btnLimpar = 0x7f080079;

        public static final int btnLimparConsole = 0x7f08007a;

        public static final int radioStock7GB = 0x7f0801b8;

        public static final int chkRecebimentosAtivos = 0x7f0800ad;

        public static final int txtProducaoAtual = 0x7f080267;

        public static final int btnSelecionarSim1 = 0x7f08008d;

        public static final int historicoNumero = 0x7f08011f;

        public static final int tituloRegrasUssd = 0x7f08022e;

        public static final int txtNumeroSim1 = 0x7f08025f;

        public static final int btnMenuSairDialog = 0x7f080082;

        public static final int btnProduzirStock = 0x7f080088;

        public static final int btnMenuDefinicoesDialog = 0x7f08007e;

        public static final int historicoMensagem = 0x7f08011e;

        public static final int txtPorta = 0x7f080266;

        public static final int secaoRecebimentosApi = 0x7f0801de;

        public static final int txtRegrasFalhaUssd = 0x7f08026a;

        public static final int detalheSubtitulo = 0x7f0800d6;

        public static final int historicoStatus = 0x7f080120;

        public static final int navInicio = 0x7f080180;

        public static final int txtMensagemPerfil = 0x7f080258;

        public static final int txtProgressoStock = 0x7f080268;

        public static final int btnEnvioManual = 0x7f08006f;

        public static final int historicoData = 0x7f08011c;

        public static final int txtConsole = 0x7f080245;

        public static final int txtCustoTotal = 0x7f080246;

        public static final int txtLimiteSimCredito = 0x7f080256;

        public static final int btnVoltarRecebimentos = 0x7f08009a;

        public static final int txtStatus = 0x7f080274;

        public static final int edtRepeticoesFalhaUssd = 0x7f0800f5;

        public static final int btnMenuDispositivosDialog = 0x7f08007f;

        public static final int btnVoltarPerfil = 0x7f080099;

        public static final int txtEnderecoLocal = 0x7f08024b;

        public static final int txtEmailPedido = 0x7f080248;

        public static final int txtEstado = 0x7f08024f;

        public static final int btnAtualizarPedidos = 0x7f08005e;

        public static final int txtRegrasSucessoUssd = 0x7f08026b;

        public static final int txtEstadoSim1 = 0x7f080252;

        public static final int txtNomePedido = 0x7f08025d;

        public static final int navHistorico = 0x7f08017f;

        public static final int btnFecharDetalhesUssd = 0x7f080071;

        public static final int txtInternet = 0x7f080255;

        public static final int btnConsole = 0x7f080063;

        public static final int btnAdicionarFalhaUssd = 0x7f08005b;

        public static final int txtStatusPerfil = 0x7f080278;

        public static final int txtEndpoint = 0x7f08024c;

        public static final int scrollConsole = 0x7f0801cd;

        public static final int btnContinuarSessao = 0x7f080065;

        public static final int txtBotToken = 0x7f080240;

        public static final int txtStatusProducao = 0x7f080279;

        public static final int txtEstadoCredito = 0x7f080250;

        public static final int txtUsuarioPedido = 0x7f080289;

        public static final int detalheMensagemOperadora = 0x7f0800d1;

        public static final int radioVozFinal = 0x7f0801bb;

        public static final int txtSaldoDisponivel = 0x7f08026f;

        public static final int btnCancelarStock = 0x7f080060;

        public static final int btnEnviarLocal = 0x7f08006d;

        public static final int txtEmailPerfil = 0x7f080249;

        public static final int cardSim2 = 0x7f0800a2;

        public static final int btnConfiguracoes = 0x7f080061;

        public static final int txtValorRecebimentos = 0x7f08028a;

        public static final int secaoLimites = 0x7f0801dc;

        public static final int btnSairConta = 0x7f08008b;

        public static final int btnGuardarLocal = 0x7f080074;

        public static final int btnVoltarStock = 0x7f08009c;

        public static final int txtTotalEmola = 0x7f080280;

        public static final int detalheSim = 0x7f0800d5;

        public static final int txtMenuNome = 0x7f08025b;

        public static final int btnCancelarLocal = 0x7f08005f;

        public static final int btnSairPerfil = 0x7f08008c;

        public static final int txtOperadoraSim1 = 0x7f080261;

        public static final int detalheEstadoSaldo = 0x7f0800d0;

        public static final int navEnviarMegas = 0x7f08017e;

        public static final int edtMensagensSucessoUssd = 0x7f0800f0;

        public static final int txtEstadoEnvioLocal = 0x7f080251;

        public static final int btnGuardarApiRecebimentos = 0x7f080073;

        public static final int btnAprovar = 0x7f08005d;

        public static final int btnGuardarSucessoUssd = 0x7f080075;

        public static final int txtEstadoSim2 = 0x7f080253;

        public static final int txtSaldoSim2 = 0x7f080273;

        public static final int btnCopiarUrl = 0x7f08006a;

        public static final int txtTotalProducoes = 0x7f080284;

        public static final int txtOperadoraSim2 = 0x7f080262;

        public static final int txtSaldoSim1 = 0x7f080272;

        public static final int btnSelecionarSim2 = 0x7f08008e;

        public static final int btnAcessibilidadeLocal = 0x7f08005a;

        public static final int txtStatusWebhook = 0x7f08027b;

        public static final int btnVerPedidos = 0x7f08008f;

        public static final int txtSaldoRestante = 0x7f080271;

        public static final int txtErro = 0x7f08024d;

        public static final int txtTotalMpesa = 0x7f080282;

        public static final int detalheData = 0x7f0800cd;

        public static final int txtUid = 0x7f080287;

        public static final int txtAdminPerfil = 0x7f08023e;

        public static final int txtPedidosPendentes = 0x7f080263;

        public static final int btnVoltarHistorico = 0x7f080095;

        public static final int btnVoltar = 0x7f080090;

        public static final int btnVoltarConfigLocal = 0x7f080092;

        public static final int btnMenuAgendarEnvios = 0x7f08007b;

        public static final int btnIniciarWebhook = 0x7f080078;

        public static final int txtNomePerfil = 0x7f08025e;

        public static final int txtErrosStock = 0x7f08024e;

        public static final int btnConfirmarTerminarSessao = 0x7f080062;

        public static final int btnContaAdmin = 0x7f080064;

        public static final int btnCopiarBotToken = 0x7f080066;

        public static final int btnCopiarEndereco = 0x7f080067;

        public static final int btnCopiarEndpoint = 0x7f080068;

        public static final int btnCopiarUid = 0x7f080069;

        public static final int btnMenuCriarContaDialog = 0x7f08007d;

        public static final int btnMenuGestaoSim = 0x7f080081;

        public static final int btnPermitirNotificacoesRecebimentos = 0x7f080087;

        public static final int btnVoltarAdmin = 0x7f080091;

        public static final int btnVoltarConsole = 0x7f080093;

        public static final int btnVoltarCredito = 0x7f080094;

        public static final int btnVoltarLogin = 0x7f080097;

        public static final int btnVoltarPedidos = 0x7f080098;

        public static final int btnVoltarServicos = 0x7f08009b;

        public static final int chkFornecedorLocal = 0x7f0800ac;

        public static final int detalheSaldo = 0x7f0800d4;

        public static final int edtEmail = 0x7f0800ec;

        public static final int edtSenha = 0x7f0800f6;

        public static final int radioModoVoz = 0x7f0801b5;

        public static final int secaoPermissoes = 0x7f0801dd;

        public static final int txtAdminStatus = 0x7f08023f;

        public static final int txtEmpresaPedido = 0x7f08024a;

        public static final int txtMenuContasSubtitulo = 0x7f080259;

        public static final int txtMenuEmail = 0x7f08025a;

        public static final int txtSaldoNecessario = 0x7f080270;

        public static final int txtSucesso = 0x7f08027c;

        public static final int txtSucessosStock = 0x7f08027d;

        public static final int txtTransferir = 0x7f080286;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg_menu_dialog = 0x7f07008a;

        public static final int avatar_sistema_ssd = 0x7f070077;

        public static final int bg_home_primary_button = 0x7f070086;

        public static final int bg_card_sim_selecionado = 0x7f070082;

        public static final int ic_history = 0x7f0700b0;

        public static final int bg_status_stock = 0x7f07008e;

        public static final int ic_arrow_right = 0x7f0700a0;

        public static final int bg_config_section = 0x7f070083;

        public static final int bg_status_offline = 0x7f07008c;

        public static final int ic_resultado = 0x7f0700c4;

        public static final int bg_home_action = 0x7f070085;

        public static final int ic_profile = 0x7f0700c3;

        public static final int bg_stock_indicador = 0x7f07008f;

        public static final int ic_bolt = 0x7f0700a2;

        public static final int ic_console = 0x7f0700ad;

        public static final int bg_status_online = 0x7f07008d;

        public static final int bg_stock_secao = 0x7f070090;

        public static final int bg_button_stock = 0x7f07007f;

        public static final int bg_button_cancelar = 0x7f07007b;

        public static final int ic_menu = 0x7f0700b8;

        public static final int bg_card_sim = 0x7f070081;

        public static final int ic_saldo = 0x7f0700c5;

        public static final int bg_avatar_ssd = 0x7f07007a;

        public static final int ic_close = 0x7f0700ab;

        public static final int ic_launcher_background = 0x7f0700b3;

        public static final int ic_menu_stock = 0x7f0700bc;

        public static final int ic_concluido = 0x7f0700ac;

        public static final int ic_menu_accounts = 0x7f0700b9;

        public static final int bg_button_secondary = 0x7f07007d;

        public static final int ic_pendente = 0x7f0700c1;

        public static final int ic_launcher_foreground = 0x7f0700b4;

        public static final int bg_input_stock = 0x7f070089;

        public static final int ic_back = 0x7f0700a1;

        public static final int ic_home = 0x7f0700b1;

        public static final int bg_console = 0x7f070084;

        public static final int ic_sucesso = 0x7f0700ca;

        public static final int bg_menu_item = 0x7f07008b;

        public static final int bg_card = 0x7f070080;

        public static final int bg_button_primary = 0x7f07007c;

        public static final int bg_button_sim = 0x7f07007e;

        public static final int bg_icon = 0x7f070088;

        public static final int ic_devices = 0x7f0700ae;

        public static final int ic_erro = 0x7f0700af;

        public static final int ic_admin = 0x7f07009e;

        public static final int ic_send = 0x7f0700c7;

        public static final int ic_menu_logout = 0x7f0700bb;

        public static final int ic_wallet = 0x7f0700cb;

        public static final int ic_producao = 0x7f0700c2;

        public static final int bg_home_stock = 0x7f070087;

        public static final int ic_menu_devices = 0x7f0700ba;

        public static final int ic_settings = 0x7f0700c8;

        public static final int ic_stock = 0x7f0700c9;
    }

    public static final class xml {
        private xml() {}

        public static final int file_paths = 0x7f120002;

        public static final int accessibility_service_config = 0x7f120001;

        public static final int network_security_config = 0x7f120003;

        public static final int accessibility_config = 0x7f120000;
    }

    public static final class color {
        private color() {}

        public static final int primary_light = 0x7f0502fa;

        public static final int orange = 0x7f0502f5;

        public static final int button_text = 0x7f05002c;

        public static final int red = 0x7f050301;

        public static final int yellow = 0x7f050312;

        public static final int green = 0x7f050062;

        public static final int primary = 0x7f0502f6;

        public static final int background = 0x7f05001d;

        public static final int black = 0x7f050022;

        public static final int surface = 0x7f050308;

        public static final int button = 0x7f050029;

        public static final int primary_dark = 0x7f0502f7;

        public static final int gray = 0x7f050061;

        public static final int white = 0x7f050311;
    }

    public static final class string {
        private string() {}

        public static final int configuracoes = 0x7f0f0032;

        public static final int enviar = 0x7f0f0033;

        public static final int titulo_configuracoes = 0x7f0f00bd;

        public static final int codigo_ussd = 0x7f0f0031;

        public static final int erro = 0x7f0f0034;

        public static final int historico = 0x7f0f003c;

        public static final int quantidade_mb = 0x7f0f00ab;

        public static final int servicos = 0x7f0f00b4;

        public static final int servico_inativo = 0x7f0f00b3;

        public static final int titulo_enviar = 0x7f0f00be;

        public static final int salvar = 0x7f0f00ac;

        public static final int app_name = 0x7f0f001d;

        public static final int servico_ativo = 0x7f0f00b2;

        public static final int salvo_sucesso = 0x7f0f00ad;

        public static final int titulo_servicos = 0x7f0f00c1;

        public static final int sucesso = 0x7f0f00b8;

        public static final int cancelar = 0x7f0f002c;

        public static final int titulo_principal = 0x7f0f00c0;

        public static final int executando = 0x7f0f0037;

        public static final int titulo_historico = 0x7f0f00bf;

        public static final int numero_destino = 0x7f0f00a3;

        public static final int texto_transferir = 0x7f0f00bc;

        public static final int aguarde = 0x7f0f001b;

        public static final int opcao_internet = 0x7f0f00a4;

        public static final int texto_quantidade = 0x7f0f00bb;

        public static final int opcao_transferir = 0x7f0f00a5;

        public static final int texto_numero = 0x7f0f00ba;

        public static final int texto_internet = 0x7f0f00b9;
    }

    public static final class style {
        private style() {}

        public static final int BottomNavLabel = 0x7f110120;

        public static final int BottomNavItem = 0x7f11011f;

        public static final int Theme_SistemaSSD = 0x7f110276;
    }
}
