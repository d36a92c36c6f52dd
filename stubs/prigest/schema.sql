-- Stand-in for the PRIGEST server database, written from the app's SQL; not the real schema.
-- Only the tables and columns that the tablet's SQL reads or writes on the server are here
-- (etc/Sync, etc/SyncPeriodica, etc/SyncAvisos, etc/Llicencies, the sync methods of model/*DAO,
-- model/IntercanviDAO), with types that fit how the Java reads them: getInt -> INT,
-- getString -> VARCHAR/CHAR, getDouble/getBigDecimal -> DECIMAL, getBytes -> BLOB, times compared
-- as "HH:mm:ss" text -> TIME, timestamps read as "yyyy-MM-dd HH:mm:ss" text -> DATETIME.
-- Columns whose value the Java turns into a primitive or a BigDecimal without a null check are
-- NOT NULL with a default. S/N flags are CHAR(1) 'S' or 'N'. Colours are Delphi TColor integers
-- ($00BBGGRR; $FF00000F means "no colour", see Utils.color). Tariffs are numeric strings "1".."5"
-- ("0" or "" = none).
-- Loaded by stubs/start.sh, together with data.sql.

DROP DATABASE IF EXISTS PRIGEST;
CREATE DATABASE PRIGEST DEFAULT CHARACTER SET utf8mb4;
DROP DATABASE IF EXISTS LLICENCIES;
CREATE DATABASE LLICENCIES DEFAULT CHARACTER SET utf8mb4;

-- Licences (etc/Llicencies.test): LLICENCIES is a comma-separated list of tablet ids, row CODI='D'.
CREATE TABLE LLICENCIES.LLICENCIES (
  CODI        CHAR(1) NOT NULL PRIMARY KEY,
  LLICENCIES  BLOB    NOT NULL
) ENGINE=InnoDB;

USE PRIGEST;

-- ---------------------------------------------------------------------------------------------
-- Parameters (ParamsPrigestDAO.sync reads the first row; Sync.getUltimCanviPerFlyingFeet)
CREATE TABLE PARAMETRES (
  PARA_MENJADORINICI          INT          NOT NULL DEFAULT 0,
  PARA_TPVMOSTRARCOMPLEMENTS  CHAR(1)      NOT NULL DEFAULT 'N',
  PARA_TPVCOBROOBLIGAT        CHAR(1)      NOT NULL DEFAULT 'N',
  PARA_UTILITZARPLATS         CHAR(1)      NOT NULL DEFAULT 'N',
  PARA_DEMANARCOMENSALS       CHAR(1)      NOT NULL DEFAULT 'N',
  PARA_VARISTICKETTAULA       CHAR(1)      NOT NULL DEFAULT 'N',
  PARA_NTARIFES               INT          NOT NULL DEFAULT 1,
  PARA_NOMTARIFA1             VARCHAR(20)  NOT NULL DEFAULT '',
  PARA_NOMTARIFA2             VARCHAR(20)  NOT NULL DEFAULT '',
  PARA_NOMTARIFA3             VARCHAR(20)  NOT NULL DEFAULT '',
  PARA_NOMTARIFA4             VARCHAR(20)  NOT NULL DEFAULT '',
  PARA_NOMTARIFA5             VARCHAR(20)  NOT NULL DEFAULT '',
  PARA_UTILITZARCADIRES       CHAR(1)      NOT NULL DEFAULT 'N',
  PARA_COMPLEMENTARTICLE      INT          NOT NULL DEFAULT 0,   -- complement group for every article; 0 = none
  PARA_VERSIO                 VARCHAR(20)  NOT NULL DEFAULT '',
  PARA_TPVBLOQUEIGNIVELLS     CHAR(1)      NOT NULL DEFAULT 'N',
  PARA_TPVIMPRESCUINATRASPAS  CHAR(1)      NOT NULL DEFAULT 'N'
) ENGINE=InnoDB;

CREATE TABLE PARAMETRES2 (
  PAR2_ULTIMCANVIPERFLYINGFEET DATETIME NULL           -- last catalogue change the till made
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Points of sale and dining rooms
CREATE TABLE PUNTSDEVENDA (
  PVEN_CODI  INT         NOT NULL PRIMARY KEY,
  PVEN_NOM   VARCHAR(40) NOT NULL DEFAULT ''
) ENGINE=InnoDB;

CREATE TABLE MENJADORS (
  MENJ_CODI                         INT         NOT NULL PRIMARY KEY,
  MENJ_DESCRIPCIOCURTA1             VARCHAR(30) NOT NULL DEFAULT '',
  MENJ_COLORLLIURE                  INT         NULL,      -- free table
  MENJ_COLOROCUPAT                  INT         NULL,      -- open ticket
  MENJ_COLORCOMPROVANT              INT         NULL,      -- receipt printed (ticket state C)
  MENJ_COLORCOMPTE                  INT         NULL,      -- bill asked (ticket state T)
  MENJ_TARIFA                       VARCHAR(2)  NOT NULL DEFAULT '0',
  MENJ_EXCEPCIOTARIFAFRANJAHORARIA  VARCHAR(10) NOT NULL DEFAULT ''   -- DETF_EXCEPCIOTARIFA, '' = none
) ENGINE=InnoDB;

-- MenjadorDAO.sync (with a point of sale set) keeps the rooms that have NO row here for it.
CREATE TABLE PUNTSDEVENDAMENJADORS (
  PVME_PUNTDEVENDA  INT NOT NULL,
  PVME_MENJADOR     INT NOT NULL,
  PRIMARY KEY (PVME_PUNTDEVENDA, PVME_MENJADOR)
) ENGINE=InnoDB;

CREATE TABLE DETALLTAULESTPV (
  DETT_DETALL            INT         NOT NULL PRIMARY KEY,   -- the table's id (Taula.id, OPTA_TAULA, DTAT_TAULA, INTM_IDTAULA)
  DETT_TAULA             INT         NOT NULL,               -- table number
  DETT_MENJADOR          INT         NOT NULL,
  DETT_DESCRIPCIOCURTA   VARCHAR(20) NOT NULL DEFAULT '',
  DETT_ASPECTEREDUIT     BLOB        NULL,                   -- picture drawn on the map (PNG)
  DETT_TARIFA            VARCHAR(2)  NOT NULL DEFAULT '0',
  DETT_POSICIOX          INT         NOT NULL DEFAULT 0,     -- map position and size, pixels
  DETT_POSICIOY          INT         NOT NULL DEFAULT 0,
  DETT_AMPLADA           INT         NOT NULL DEFAULT 0,
  DETT_ALCADA            INT         NOT NULL DEFAULT 0,
  DETT_DEMANARCOMENSALS  CHAR(1)     NOT NULL DEFAULT 'N',
  DETT_ARTICLEAUTOMATIC  CHAR(1)     NOT NULL DEFAULT 'N'    -- S: the terminal's TERM_ARTICLETPV applies
) ENGINE=InnoDB;

-- Time-band tariff exceptions; day 0 = every day, 1 = Monday .. 7 = Sunday.
CREATE TABLE DETALLEXCEPCIONSTARIFESFRANJAHORARIA (
  DETF_DETALL          INT         NOT NULL PRIMARY KEY,
  DETF_EXCEPCIOTARIFA  VARCHAR(10) NOT NULL,
  DETF_DIASETMANA      INT         NOT NULL DEFAULT 0,
  DETF_HORAINICI       TIME        NOT NULL,
  DETF_HORAFI          TIME        NOT NULL,
  DETF_TARIFA          VARCHAR(2)  NOT NULL
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Operators and permissions
CREATE TABLE OPERARIS1 (
  OPE1_OPERARI     INT           NOT NULL PRIMARY KEY,
  OPE1_NOMCOGNOMS  VARCHAR(60)   NOT NULL DEFAULT '',
  OPE1_ALIAS       VARCHAR(20)   NOT NULL DEFAULT '',
  OPE1_TAULES      CHAR(1)       NOT NULL DEFAULT 'N',   -- S: only the tables in OPERARISTAULES
  OPE1_CLAU        VARBINARY(64) NULL,                   -- ENCODE(password, key); read with DECODE
  OPE1_PERMIS      INT           NULL                    -- permission profile (DEPE_PERMIS)
) ENGINE=InnoDB;

CREATE TABLE OPERARIS3 (
  OPE3_OPERARI         INT  NOT NULL PRIMARY KEY,
  OPE3_BAIXACONTRACTE  DATE NULL                         -- end of contract; past = not listed
) ENGINE=InnoDB;

-- DEPE_PERMISOS starts with S (yes), V (view) or N (no). 208 = may use the tablet.
CREATE TABLE DETALLPERMISOS (
  DEPE_PERMIS    INT         NOT NULL,
  DEPE_CODI      INT         NOT NULL,
  DEPE_PERMISOS  VARCHAR(10) NOT NULL DEFAULT 'S',
  PRIMARY KEY (DEPE_PERMIS, DEPE_CODI)
) ENGINE=InnoDB;

CREATE TABLE OPERARISTAULES (
  OPTA_OPERARI  INT NOT NULL,
  OPTA_TAULA    INT NOT NULL,                            -- DETT_DETALL
  PRIMARY KEY (OPTA_OPERARI, OPTA_TAULA)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Terminals and button bars
CREATE TABLE TERMINALS (
  TERM_TERMINAL               INT         NOT NULL PRIMARY KEY,
  TERM_NOM                    VARCHAR(40) NOT NULL DEFAULT '',
  TERM_TPVBOTONERA            INT         NULL,     -- payment button bar (BODE_CODIBOTONERA)
  TERM_TPVBOTONERAARTICLES    INT         NULL,     -- article button bar (GTPV_REGISTRE)
  TERM_TPVBOTONERAOPCIONS     INT         NULL,     -- options bar (discount buttons)
  TERM_IMPRIMIRTPV            CHAR(1)     NOT NULL DEFAULT 'N',
  TERM_TARIFATPV              VARCHAR(2)  NOT NULL DEFAULT '0',
  TERM_MENJADORDEFECTE        INT         NULL,
  TERM_HORARIBOTONERES        VARCHAR(12) NOT NULL DEFAULT '',   -- DEHB_HORARIBOTONERA, '' = none
  TERM_ARTICLETPV             VARCHAR(20) NOT NULL DEFAULT '',   -- automatic article, '' = none
  TERM_IMPRIMIRCUINAALCOBRAR  CHAR(1)     NOT NULL DEFAULT 'N',
  TERM_TPVPREUSSENSEIVA       CHAR(1)     NOT NULL DEFAULT 'N'   -- S: combo prices are without VAT
) ENGINE=InnoDB;

-- BOTO_TIPUS: A articles (the only ones BotoneraDAO copies), C payment, O options.
CREATE TABLE BOTONERES (
  BOTO_CODI        INT         NOT NULL PRIMARY KEY,
  BOTO_DESCRIPCIO  VARCHAR(40) NOT NULL DEFAULT '',
  BOTO_TIPUS       CHAR(1)     NOT NULL DEFAULT 'A',
  BOTO_UPDATE      DATETIME    NULL
) ENGINE=InnoDB;

-- Buttons of the payment and options bars (BODE_CODIBOTO = BOCO_CODI or BOOP_CODI).
CREATE TABLE BOTONERADETALL (
  BODE_CODIBOTONERA  INT NOT NULL,
  BODE_POSICIO       INT NOT NULL,
  BODE_CODIBOTO      INT NOT NULL,
  PRIMARY KEY (BODE_CODIBOTONERA, BODE_POSICIO)
) ENGINE=InnoDB;

-- BOCO_TIPUS: E cash (amount keyed in), T card or other.
CREATE TABLE BOTONSCOBRAMENT (
  BOCO_CODI        INT         NOT NULL PRIMARY KEY,
  BOCO_DESCRIPCIO  VARCHAR(40) NOT NULL DEFAULT '',
  BOCO_IMATGE      BLOB        NULL,
  BOCO_TIPUS       CHAR(1)     NOT NULL DEFAULT 'T'
) ENGINE=InnoDB;

-- BOOP_TIPUS D = discount, BOOP_VALORNUMERIC its percentage.
CREATE TABLE BOTONSOPCIONS (
  BOOP_CODI          INT           NOT NULL PRIMARY KEY,
  BOOP_DESCRIPCIO    VARCHAR(40)   NOT NULL DEFAULT '',
  BOOP_IMATGE        BLOB          NULL,
  BOOP_VALORNUMERIC  DECIMAL(12,4) NOT NULL DEFAULT 0,
  BOOP_TIPUS         CHAR(1)       NOT NULL DEFAULT 'D'
) ENGINE=InnoDB;

-- Article button bars: folders (GTPV_ESCARPETA 'S', level 0, parent 0) and article buttons under them.
CREATE TABLE GRUPSTPV (
  GTPV_DETALL                INT           NOT NULL PRIMARY KEY,
  GTPV_REGISTRE              INT           NOT NULL,              -- BOTO_CODI
  GTPV_ARTICLE               VARCHAR(20)   NOT NULL DEFAULT '',   -- '' on folders and empty slots
  GTPV_DESCRIPCIO            VARCHAR(60)   NOT NULL DEFAULT '',
  GTPV_DESCRIPCIOCURTA1      VARCHAR(20)   NOT NULL DEFAULT '',
  GTPV_DESCRIPCIOCURTA2      VARCHAR(20)   NOT NULL DEFAULT '',
  GTPV_DESCRIPCIOCURTA3      VARCHAR(20)   NOT NULL DEFAULT '',
  GTPV_PARE                  INT           NOT NULL DEFAULT 0,    -- GTPV_DETALL of the folder
  GTPV_NIVELL                INT           NOT NULL DEFAULT 0,
  GTPV_ESCARPETA             CHAR(1)       NOT NULL DEFAULT 'N',
  GTPV_IMATGE                BLOB          NULL,
  GTPV_ORDRE                 INT           NOT NULL DEFAULT 0,
  GTPV_PLATFIX               INT           NOT NULL DEFAULT 0,    -- fixed course, 0 = current one
  GTPV_TARIFAPREDETERMINADA  CHAR(1)       NOT NULL DEFAULT 'S',  -- S: prices from ARTICLES
  GTPV_PREUIVA1              DECIMAL(12,4) NOT NULL DEFAULT 0,
  GTPV_PREUIVA2              DECIMAL(12,4) NOT NULL DEFAULT 0,
  GTPV_PREUIVA3              DECIMAL(12,4) NOT NULL DEFAULT 0,
  GTPV_PREUIVA4              DECIMAL(12,4) NOT NULL DEFAULT 0,
  GTPV_PREUIVA5              DECIMAL(12,4) NOT NULL DEFAULT 0,
  GTPV_COMPLEMENTARTICLE     INT           NOT NULL DEFAULT 0,
  GTPV_COLOR                 INT           NOT NULL DEFAULT -16777201,   -- $FF00000F: inherit
  GTPV_COLORTEXT             INT           NOT NULL DEFAULT 0,           -- 0: inherit / black
  GTPV_IMPRESSORACUINA       VARCHAR(20)   NOT NULL DEFAULT ''
) ENGINE=InnoDB;

-- Button bars by timetable: DEHB_DIASETMANA is a string of day digits (1 Monday .. 7 Sunday).
CREATE TABLE DETALLHORARIBOTONERES (
  DEHB_DETALL          INT         NOT NULL PRIMARY KEY,
  DEHB_HORARIBOTONERA  VARCHAR(12) NOT NULL,          -- TERM_HORARIBOTONERES
  DEHB_DIASETMANA      VARCHAR(7)  NOT NULL DEFAULT '',
  DEHB_HORAINICI       TIME        NOT NULL,
  DEHB_HORAFI          TIME        NOT NULL,
  DEHB_BOTONERA        INT         NOT NULL
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Catalogue
CREATE TABLE FAMILIES (
  FAMI_FAMILIA            INT         NOT NULL PRIMARY KEY,
  FAMI_DESCRIPCIO         VARCHAR(40) NOT NULL DEFAULT '',
  FAMI_COMPLEMENTARTICLE  INT         NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE GRUPS (
  GRUP_GRUP               INT         NOT NULL PRIMARY KEY,
  GRUP_DESCRIPCIO         VARCHAR(40) NOT NULL DEFAULT '',
  GRUP_COMPLEMENTARTICLE  INT         NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE SUBGRUPS (
  SUGR_SUBGRUP            INT         NOT NULL PRIMARY KEY,
  SUGR_DESCRIPCIO         VARCHAR(40) NOT NULL DEFAULT '',
  SUGR_COMPLEMENTARTICLE  INT         NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- MESU_BALANCA 'S': sold by weight (PesActivity).
CREATE TABLE MESURES (
  MESU_MESURA      VARCHAR(5)  NOT NULL PRIMARY KEY,
  MESU_DESCRIPCIO  VARCHAR(30) NOT NULL DEFAULT '',
  MESU_BALANCA     CHAR(1)     NOT NULL DEFAULT 'N'
) ENGINE=InnoDB;

-- VAT rates by date ("latest on or before today" in CombinatDAO.sync).
CREATE TABLE TIPUSIVES (
  TIIV_TIPUSIVA  INT          NOT NULL,
  TIIV_DATA      DATE         NOT NULL,
  TIIV_IVA       DECIMAL(5,2) NOT NULL,
  PRIMARY KEY (TIIV_TIPUSIVA, TIIV_DATA)
) ENGINE=InnoDB;

-- ARTI_TIPUS: A01 plain, A09 free text, A11 menu (levels in ARTICLESGUIO), A12 combo.
CREATE TABLE ARTICLES (
  ARTI_ARTICLE            VARCHAR(20)   NOT NULL PRIMARY KEY,
  ARTI_DESCRIPCIO         VARCHAR(60)   NOT NULL DEFAULT '',
  ARTI_TIPUS              CHAR(3)       NOT NULL DEFAULT 'A01',
  ARTI_PREUIVA1           DECIMAL(12,4) NOT NULL DEFAULT 0,      -- price with VAT, tariffs 1..5
  ARTI_PREUIVA2           DECIMAL(12,4) NOT NULL DEFAULT 0,
  ARTI_PREUIVA3           DECIMAL(12,4) NOT NULL DEFAULT 0,
  ARTI_PREUIVA4           DECIMAL(12,4) NOT NULL DEFAULT 0,
  ARTI_PREUIVA5           DECIMAL(12,4) NOT NULL DEFAULT 0,
  ARTI_DEMANARPREU        CHAR(1)       NOT NULL DEFAULT 'N',
  ARTI_COMPLEMENTARTICLE  INT           NOT NULL DEFAULT 0,      -- DCAR_COMPLEMENTARTICLE, 0 = inherit
  ARTI_FAMILIA            INT           NULL,
  ARTI_GRUP               INT           NULL,
  ARTI_SUBGRUP            INT           NULL,
  ARTI_MESURA             VARCHAR(5)    NULL,
  ARTI_TIPUSIVA           INT           NULL
) ENGINE=InnoDB;

-- Menu and combo compositions: one level header per (article, level) and the articles of each level.
CREATE TABLE ARTICLESGUIODESCRIPCIO (
  ARGD_ARTICLEGUIO        VARCHAR(20) NOT NULL,
  ARGD_NIVELL             INT         NOT NULL,
  ARGD_DESCRIPCIO         VARCHAR(40) NOT NULL DEFAULT '',
  ARGD_AUTOMATIC          CHAR(1)     NOT NULL DEFAULT 'N',   -- S: the level is added without asking
  ARGD_OBLIGATORI         CHAR(1)     NOT NULL DEFAULT 'N',
  ARGD_ARTICLESMAXIM      INT         NOT NULL DEFAULT 1,     -- 0 = no limit
  ARGD_SORTIDAAUTOMATICA  CHAR(1)     NOT NULL DEFAULT 'N',   -- D: next level once the maximum is reached
  PRIMARY KEY (ARGD_ARTICLEGUIO, ARGD_NIVELL)
) ENGINE=InnoDB;

CREATE TABLE ARTICLESGUIO (
  ARGU_DETALL            INT           NOT NULL PRIMARY KEY,
  ARGU_ARTICLEGUIO       VARCHAR(20)   NOT NULL,              -- the menu / combo article
  ARGU_NIVELL            INT           NOT NULL,
  ARGU_ORDENACIO         INT           NOT NULL DEFAULT 0,
  ARGU_ARTICLESECUNDARI  VARCHAR(20)   NOT NULL,              -- the article offered
  ARGU_DESCRIPCIO        VARCHAR(60)   NOT NULL DEFAULT '',   -- '' = the article's own
  ARGU_PREUIVA           DECIMAL(12,4) NOT NULL DEFAULT 0,    -- price change (supplement)
  ARGU_AUTOMATICA        CHAR(1)       NOT NULL DEFAULT 'N'
) ENGINE=InnoDB;

-- Complement groups: the fields of a group (T text, B yes/no, L list, M multiple list) ...
CREATE TABLE DETALLCOMPLEMENTSARTICLES (
  DCAR_DETALL               INT           NOT NULL PRIMARY KEY,
  DCAR_COMPLEMENTARTICLE    INT           NOT NULL,             -- the group
  DCAR_TIPUS                CHAR(1)       NOT NULL,
  DCAR_NOMCAMP              VARCHAR(40)   NOT NULL DEFAULT '',
  DCAR_OBLIGAT              CHAR(1)       NOT NULL DEFAULT 'N',
  DCAR_TAMANY               INT           NOT NULL DEFAULT 0,   -- max text length, 0 = free
  DCAR_VALORDEFECTETEXTE    VARCHAR(60)   NOT NULL DEFAULT '',
  DCAR_VALORDEFECTEBOOLEA   CHAR(1)       NOT NULL DEFAULT 'N',
  DCAR_COLOR                INT           NOT NULL DEFAULT -16777201,
  DCAR_VARIACIOPREUDEFECTE  DECIMAL(12,4) NOT NULL DEFAULT 0,
  DCAR_ORDENACIO            DECIMAL(8,2)  NOT NULL DEFAULT 0,
  DCAR_MOSTRAR              CHAR(1)       NOT NULL DEFAULT 'N',   -- S: show the dialog even if not mandatory
  DCAR_LLISTAMULTIMAX       INT           NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- ... and the options of the list fields.
CREATE TABLE SUBDETALLCOMPLEMENTSARTICLES (
  SDCA_DETALL                   INT           NOT NULL PRIMARY KEY,
  SDCA_DETALLCOMPLEMENTARTICLE  INT           NOT NULL,        -- DCAR_DETALL
  SDCA_DESCRIPCIO               VARCHAR(40)   NOT NULL DEFAULT '',
  SDCA_DEFECTE                  CHAR(1)       NOT NULL DEFAULT 'N',
  SDCA_VARIACIOPREU             DECIMAL(12,4) NOT NULL DEFAULT 0,
  SDCA_ORDENACIO                DECIMAL(8,2)  NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Open tickets (TiquetDAO.sync): the till's delivery notes, their lines, the tables they occupy,
-- and the tablet ids of tickets and lines.
CREATE TABLE ALBARANS (
  ALBA_CANAL       INT           NOT NULL,
  ALBA_ALBARA      INT           NOT NULL,
  ALBA_DIARI       INT           NOT NULL,
  ALBA_ANY         INT           NOT NULL,
  ALBA_DTEC        DECIMAL(8,4)  NOT NULL DEFAULT 0,    -- ticket discount, percent
  ALBA_DTECCODI    INT           NOT NULL DEFAULT 0,    -- BOOP_CODI of the discount button
  ALBA_OPERARI     INT           NULL,
  ALBA_FACTURA     INT           NULL,
  ALBA_PRECOMANDA  CHAR(1)       NOT NULL DEFAULT 'N',
  PRIMARY KEY (ALBA_CANAL, ALBA_ALBARA, ALBA_DIARI, ALBA_ANY)
) ENGINE=InnoDB;

CREATE TABLE DETALLALBARANS (
  DEAL_DETALL            INT           NOT NULL PRIMARY KEY,
  DEAL_CANAL             INT           NOT NULL,
  DEAL_ALBARA            INT           NOT NULL,
  DEAL_DIARI             INT           NOT NULL,
  DEAL_ANY               INT           NOT NULL,
  DEAL_ORDENACIO         INT           NOT NULL DEFAULT 0,
  DEAL_ARTICLE           VARCHAR(20)   NOT NULL,
  DEAL_DESCRIPCIO        VARCHAR(100)  NOT NULL DEFAULT '',  -- free text (A09) or addition to the name
  DEAL_QUANTITAT         DECIMAL(12,3) NOT NULL DEFAULT 0,
  DEAL_PREUIVAINCLOS     DECIMAL(12,4) NOT NULL DEFAULT 0,
  DEAL_DTEC              DECIMAL(8,4)  NOT NULL DEFAULT 0,
  DEAL_ORDREPLAT         INT           NOT NULL DEFAULT 0,   -- course
  DEAL_ORDRECADIRA       INT           NOT NULL DEFAULT 0,   -- seat
  DEAL_OPERARI           INT           NULL,
  DEAL_IMPRESCOMPROVANT  CHAR(1)       NOT NULL DEFAULT 'N',
  DEAL_INVITACIO         CHAR(1)       NOT NULL DEFAULT 'N',
  DEAL_PARE              INT           NOT NULL DEFAULT 0,   -- DEAL_DETALL of the menu line, 0 = none
  DEAL_GRUPTPV           INT           NOT NULL DEFAULT 0,   -- folder (GTPV_DETALL)
  DEAL_BOTOTPV           INT           NOT NULL DEFAULT 0    -- button (GTPV_DETALL)
) ENGINE=InnoDB;

-- One row per table a ticket occupies; DTAT_TAULAJUNTADA = main table (DETT_DETALL) of a join, 0 = none.
-- DTAT_ESTAT: O open, C receipt printed, T bill, H closed (not listed).
CREATE TABLE DESGLOSTAULESTPV (
  DTAT_CANAL           INT     NOT NULL,
  DTAT_TIQUET          INT     NOT NULL,
  DTAT_DIARI           INT     NOT NULL,
  DTAT_ANY             INT     NOT NULL,
  DTAT_TAULA           INT     NOT NULL,                  -- DETT_DETALL
  DTAT_MENJADOR        INT     NOT NULL,
  DTAT_ULTIMPLATCUINA  INT     NOT NULL DEFAULT 0,
  DTAT_ESTAT           CHAR(1) NOT NULL DEFAULT 'O',
  DTAT_COMENSALS       INT     NOT NULL DEFAULT 0,
  DTAT_TAULAJUNTADA    INT     NOT NULL DEFAULT 0,
  PRIMARY KEY (DTAT_CANAL, DTAT_TIQUET, DTAT_DIARI, DTAT_ANY, DTAT_TAULA)
) ENGINE=InnoDB;

-- Tablet ids of the till's tickets (also ComptadorDAO's ticket counter).
CREATE TABLE INTERCANVITPVMOBILTIQUETS (
  INTQ_CANAL               INT NOT NULL,
  INTQ_ALBARA              INT NOT NULL,
  INTQ_DIARI               INT NOT NULL,
  INTQ_ANY                 INT NOT NULL,
  INTQ_IDTABLETALTATIQUET  INT NOT NULL DEFAULT 0,
  INTQ_IDTIQUETTABLET      INT NOT NULL DEFAULT 0,
  PRIMARY KEY (INTQ_CANAL, INTQ_ALBARA, INTQ_DIARI, INTQ_ANY)
) ENGINE=InnoDB;

CREATE TABLE INTERCANVITPVMOBILTIQUETSDETALL (
  INTD_IDDETALLPRIGEST  INT NOT NULL PRIMARY KEY,          -- DEAL_DETALL
  INTD_IDTABLET         INT NOT NULL DEFAULT 0,
  INTD_IDTABLETLINIA    INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- Complement values of ticket lines.
CREATE TABLE ARTICLESCAMPSCOMPLEMENTS (
  ARCC_DETALL                   INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
  ARCC_DETALLALBARA             INT          NOT NULL,     -- DEAL_DETALL
  ARCC_DETALLCOMPLEMENTARTICLE  INT          NOT NULL,     -- DCAR_DETALL
  ARCC_VALORCAMPTEXTE           VARCHAR(100) NOT NULL DEFAULT '',   -- text, or S/N for B fields
  ARCC_VALORCAMPLLISTA          INT          NOT NULL DEFAULT 0,    -- SDCA_DETALL chosen, 0 = none
  ARCC_VALORCAMPLLISTA2         INT          NOT NULL DEFAULT 0,
  ARCC_VALORCAMPLLISTA3         INT          NOT NULL DEFAULT 0,
  ARCC_VALORCAMPLLISTA4         INT          NOT NULL DEFAULT 0,
  ARCC_VALORCAMPLLISTA5         INT          NOT NULL DEFAULT 0,
  ARCC_VALORCAMPLLISTA6         INT          NOT NULL DEFAULT 0,
  ARCC_VALORCAMPLLISTA7         INT          NOT NULL DEFAULT 0,
  ARCC_VALORCAMPLLISTA8         INT          NOT NULL DEFAULT 0
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- The exchange: every order of a tablet (SyncPeriodica.tabletAPrigest, testIntercanvi) and the
-- rows of other devices and the till that prigestATablet brings back (INTM_DETALL > last seen).
-- Tablets write INTM_ESTAT 'INICIAT'; the till marks what it has done (here 'PROCESSAT').
CREATE TABLE INTERCANVITPVMOBIL (
  INTM_DETALL               INT           NOT NULL AUTO_INCREMENT PRIMARY KEY,
  INTM_DATAHORA             DATETIME      NULL,
  INTM_IDTABLET             INT           NULL,
  INTM_IDTABLETALTATIQUET   INT           NULL,
  INTM_IDTIQUETTABLET       INT           NULL,
  INTM_IDTABLETALTALINIA    INT           NULL,
  INTM_IDTABLETLINIA        INT           NULL,
  INTM_ACCIO                VARCHAR(30)   NOT NULL DEFAULT '',
  INTM_ESTAT                VARCHAR(20)   NOT NULL DEFAULT '',
  INTM_IDTAULA              INT           NULL,
  INTM_QUANTITAT            DECIMAL(15,4) NULL DEFAULT 0,
  INTM_ARTICLE              VARCHAR(30)   NULL DEFAULT '',
  INTM_PREU                 DECIMAL(15,4) NULL DEFAULT 0,
  INTM_OPERARI              INT           NULL,
  INTM_COMPLEMENTS          TEXT          NULL,
  INTM_IDTABLETPARAM        INT           NULL,
  INTM_ARTICLEGUIO          TEXT          NULL,
  INTM_NPLAT                INT           NULL,
  INTM_GRUPTPVARTICLE       INT           NULL,
  INTM_TERMINAL             INT           NULL,
  INTM_COBRAMENT            TEXT          NULL,
  INTM_TEXT                 VARCHAR(255)  NULL DEFAULT '',
  INTM_INVITACIO            VARCHAR(5)    NULL DEFAULT 'N',
  INTM_DESCOMPTE            DECIMAL(15,4) NULL DEFAULT 0,
  INTM_IDTAULA2             INT           NULL,
  INTM_IMPRESCUINA          VARCHAR(5)    NULL DEFAULT 'S',
  INTM_DESCOMPTECODIBOTO    INT           NULL,
  INTM_PARE                 INT           NULL,
  INTM_NTARIFA              VARCHAR(5)    NULL DEFAULT '0',
  INTM_PUNTDEVENDA          INT           NULL,
  INTM_PARETABLET           INT           NULL,
  INTM_NCADIRA              INT           NULL,
  INTM_TIPUSACCIO           VARCHAR(10)   NULL DEFAULT '',
  INTM_OBSERVACIONS         TEXT          NULL,
  INTM_PRECOMANDA           VARCHAR(5)    NULL DEFAULT 'N',
  INTM_BOTOTPV              INT           NULL,
  INTM_IDTABLETALTATIQUET2  INT           NULL,
  INTM_IDTIQUETTABLET2      INT           NULL,
  INTM_MULTITIQUET          VARCHAR(5)    NULL DEFAULT 'N',
  KEY INTM_TABLET (INTM_IDTABLET, INTM_ESTAT)
) ENGINE=InnoDB;

-- ---------------------------------------------------------------------------------------------
-- Tablets and alerts
CREATE TABLE TABLETS (
  TABL_CODI        INT         NOT NULL PRIMARY KEY,
  TABL_DESCRIPCIO  VARCHAR(40) NOT NULL DEFAULT ''
) ENGINE=InnoDB;

CREATE TABLE TEXTAVISOS (
  TEAV_CODI  INT          NOT NULL PRIMARY KEY,
  TEAV_AVIS  VARCHAR(100) NOT NULL DEFAULT ''
) ENGINE=InnoDB;

CREATE TABLE BOTONSAVISOS (
  BOAV_CODI        INT         NOT NULL PRIMARY KEY,
  BOAV_DESCRIPCIO  VARCHAR(40) NOT NULL DEFAULT ''
) ENGINE=InnoDB;

-- Who an alert button reaches: DEBA_TIPUS T tablet (TABL_CODI) or O operator (OPE1_OPERARI).
CREATE TABLE DETALLBOTONSAVISOS (
  DEBA_BOTOAVIS  INT         NOT NULL,
  DEBA_TIPUS     CHAR(1)     NOT NULL,
  DEBA_CODI      VARCHAR(10) NOT NULL,
  PRIMARY KEY (DEBA_BOTOAVIS, DEBA_TIPUS, DEBA_CODI)
) ENGINE=InnoDB;

-- Alerts from the server (SyncAvisos): INAT_ESTAT P pending, E delivered; INAT_TIPUS T/O as above.
CREATE TABLE INTERCANVIAVISOSTABLET (
  INAT_DETALL  INT          NOT NULL AUTO_INCREMENT PRIMARY KEY,
  INAT_DATA    DATE         NOT NULL,
  INAT_HORA    TIME         NOT NULL,
  INAT_TIPUS   CHAR(1)      NOT NULL,
  INAT_CODI    INT          NOT NULL,
  INAT_AVIS    VARCHAR(255) NOT NULL DEFAULT '',
  INAT_ESTAT   CHAR(1)      NOT NULL DEFAULT 'P'
) ENGINE=InnoDB;
