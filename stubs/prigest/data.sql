-- Stand-in for the PRIGEST server database, written from the app's SQL; not the real schema.
-- A small restaurant to work on: loaded after schema.sql by stubs/start.sh.
--
--   points of sale  1 Restaurant (both rooms), 2 Terrassa (only the Terrassa room)
--   dining rooms    1 Sala (tables S1-S4, tariff 1), 2 Terrassa (tables T1-T3, tariff 3,
--                   time band HAPPY: every day 18:00-20:00 tariff 2)
--   waiters         1 Anna (password 1111, every permission, every table)
--                   2 Jordi (password 2222, only tables S1-S3, no price/invitation/discounts/charge)
--                   3 Marta (password 3333, only tables T1-T3, assistant: many permissions missing)
--                   not on the tablets: 4 Pere (kitchen, permission 208 = N), 5 Laia (contract ended)
--   terminals       1 TPV Sala (article bar 1, payment bar 11, options bar 21)
--                   2 TPV Terrassa (article bar 2, payment bar 12, options bar 22,
--                     weekend lunch timetable -> article bar 3)
--   tablets         1 Tablet Sala, 2 Tablet Terrassa; the licence list names no tablet
--   articles        PEIX weighed (kg), ENTRECOT with complements (mandatory "Punt de cocció"),
--                   AMANIDA inherits an optional complement group from its subgroup,
--                   MENU menu (A11, 4 levels), GINTONIC combo (A12, 2 levels), VARIS free text (A09)
--   open tickets    S2: tablet 2 ticket 1 (Jordi, 2 diners, open); T1: tablet 1 ticket 8 (receipt printed)

USE PRIGEST;

-- ---------------------------------------------------------------------------------------------
-- Licences: the row exists and lists no tablet, so Llicencies.test() answers NOOK.
INSERT INTO LLICENCIES.LLICENCIES (CODI, LLICENCIES) VALUES ('D', '');

-- ---------------------------------------------------------------------------------------------
INSERT INTO PARAMETRES (PARA_MENJADORINICI, PARA_TPVMOSTRARCOMPLEMENTS, PARA_TPVCOBROOBLIGAT,
  PARA_UTILITZARPLATS, PARA_DEMANARCOMENSALS, PARA_VARISTICKETTAULA, PARA_NTARIFES,
  PARA_NOMTARIFA1, PARA_NOMTARIFA2, PARA_NOMTARIFA3, PARA_NOMTARIFA4, PARA_NOMTARIFA5,
  PARA_UTILITZARCADIRES, PARA_COMPLEMENTARTICLE, PARA_VERSIO, PARA_TPVBLOQUEIGNIVELLS,
  PARA_TPVIMPRESCUINATRASPAS)
VALUES (1, 'S', 'N', 'S', 'S', 'S', 3, 'Sala', 'Happy hour', 'Terrassa', '', '', 'S', 0,
  '9.4.2', 'N', 'S');

INSERT INTO PARAMETRES2 (PAR2_ULTIMCANVIPERFLYINGFEET) VALUES ('2025-01-01 08:00:00');

-- ---------------------------------------------------------------------------------------------
INSERT INTO PUNTSDEVENDA (PVEN_CODI, PVEN_NOM) VALUES
  (1, 'Restaurant'),
  (2, 'Terrassa');

-- Colours (TColor $00BBGGRR): free light green, open tomato, receipt gold, bill sky blue.
INSERT INTO MENJADORS (MENJ_CODI, MENJ_DESCRIPCIOCURTA1, MENJ_COLORLLIURE, MENJ_COLOROCUPAT,
  MENJ_COLORCOMPROVANT, MENJ_COLORCOMPTE, MENJ_TARIFA, MENJ_EXCEPCIOTARIFAFRANJAHORARIA) VALUES
  (1, 'Sala',      9498256,  4678655, 55295, 16436871, '1', ''),
  (2, 'Terrassa', 10025880,  4678655, 55295, 16436871, '3', 'HAPPY');

-- Point of sale 2 leaves out the Sala (MenjadorDAO.sync lists the rooms without a row here).
INSERT INTO PUNTSDEVENDAMENJADORS (PVME_PUNTDEVENDA, PVME_MENJADOR) VALUES (2, 1);

INSERT INTO DETALLEXCEPCIONSTARIFESFRANJAHORARIA (DETF_DETALL, DETF_EXCEPCIOTARIFA,
  DETF_DIASETMANA, DETF_HORAINICI, DETF_HORAFI, DETF_TARIFA) VALUES
  (1, 'HAPPY', 0, '18:00:00', '19:59:59', '2');

-- Square tables in the Sala, round ones on the terrace; pictures are 32x32 PNGs scaled to the size.
SET @QUADRADA = X'89504E470D0A1A0A0000000D4948445200000020000000200806000000737A7AF4000000364944415478DAEDD7C10D003008033106CBFE6BD12D0A128E747F7F53497AB25A03F83D000000000000000000000000807D80B3EFF801BB8ACC544EB8F1E90000000049454E44AE426082';
SET @RODONA = X'89504E470D0A1A0A0000000D4948445200000020000000200806000000737A7AF40000006E4944415478DAED974B0A002008443B98F7BF56ED03CBC4CF0423B4EDBD72E138C64F2522D3725AA02932FB65D60A91F0804F22E570B744145813297BF9F34F64C24D12D9F06B2B5A05AAE0AA04052840010AB40B7016408CE3F6400211C9204229442C87584C20563388E534BB1662FBE9A4D12F90AF0000000049454E44AE426082';

INSERT INTO DETALLTAULESTPV (DETT_DETALL, DETT_TAULA, DETT_MENJADOR, DETT_DESCRIPCIOCURTA,
  DETT_ASPECTEREDUIT, DETT_TARIFA, DETT_POSICIOX, DETT_POSICIOY, DETT_AMPLADA, DETT_ALCADA,
  DETT_DEMANARCOMENSALS, DETT_ARTICLEAUTOMATIC) VALUES
  (1,  1, 1, 'S1', @QUADRADA, '0',  40,  40, 120, 120, 'S', 'N'),
  (2,  2, 1, 'S2', @QUADRADA, '0', 220,  40, 120, 120, 'S', 'N'),
  (3,  3, 1, 'S3', @QUADRADA, '0',  40, 220, 120, 120, 'S', 'N'),
  (4,  4, 1, 'S4', @QUADRADA, '0', 220, 220, 200, 120, 'S', 'N'),
  (5, 11, 2, 'T1', @RODONA,   '0',  40,  40, 100, 100, 'N', 'N'),
  (6, 12, 2, 'T2', @RODONA,   '0', 200,  40, 100, 100, 'N', 'N'),
  (7, 13, 2, 'T3', @RODONA,   '0', 360,  40, 100, 100, 'N', 'N');

-- ---------------------------------------------------------------------------------------------
-- Operators. Passwords are stored the way OperariDAO.sync reads them back:
-- DECODE(OPE1_CLAU, 'YOUR_DECODE_KEY').
INSERT INTO OPERARIS1 (OPE1_OPERARI, OPE1_NOMCOGNOMS, OPE1_ALIAS, OPE1_TAULES, OPE1_CLAU, OPE1_PERMIS) VALUES
  (1, 'Anna Puig Serra',   'Anna',  'N', ENCODE('1111', 'YOUR_DECODE_KEY'), 1),
  (2, 'Jordi Vidal Mas',   'Jordi', 'S', ENCODE('2222', 'YOUR_DECODE_KEY'), 2),
  (3, 'Marta Soler Ribas', 'Marta', 'S', ENCODE('3333', 'YOUR_DECODE_KEY'), 3),
  (4, 'Pere Roca Font',    'Pere',  'N', ENCODE('4444', 'YOUR_DECODE_KEY'), 4),
  (5, 'Laia Ferrer Bosch', 'Laia',  'N', ENCODE('5555', 'YOUR_DECODE_KEY'), 2);

INSERT INTO OPERARIS3 (OPE3_OPERARI, OPE3_BAIXACONTRACTE) VALUES
  (1, NULL), (2, NULL), (3, NULL), (4, NULL), (5, '2024-12-31');

-- Profiles: 1 manager, 2 waiter, 3 assistant, 4 kitchen. Codes read by the app:
-- 208 use the tablet, 221 change price, 222 invitation, 238 change others' lines,
-- 316 change lines with printed receipt, 325 change parked lines, 326 discount buttons,
-- 335 negative quantities, 356 change table, 384 print ticket, 386 line discount,
-- 394 charge, 403 alerts.
INSERT INTO DETALLPERMISOS (DEPE_PERMIS, DEPE_CODI, DEPE_PERMISOS) VALUES
  (1, 208, 'S'), (1, 221, 'S'), (1, 222, 'S'), (1, 326, 'S'), (1, 384, 'S'), (1, 394, 'S'), (1, 403, 'S'),
  (2, 208, 'S'), (2, 221, 'N'), (2, 222, 'N'), (2, 326, 'N'), (2, 386, 'N'), (2, 394, 'N'),
  (3, 208, 'V'), (3, 221, 'N'), (3, 222, 'N'), (3, 238, 'N'), (3, 316, 'N'), (3, 325, 'N'),
  (3, 326, 'N'), (3, 335, 'N'), (3, 356, 'N'), (3, 384, 'N'), (3, 386, 'N'), (3, 394, 'N'),
  (3, 403, 'N'),
  (4, 208, 'N');

INSERT INTO OPERARISTAULES (OPTA_OPERARI, OPTA_TAULA) VALUES
  (2, 1), (2, 2), (2, 3),
  (3, 5), (3, 6), (3, 7);

-- ---------------------------------------------------------------------------------------------
-- Terminals and button bars
INSERT INTO TERMINALS (TERM_TERMINAL, TERM_NOM, TERM_TPVBOTONERA, TERM_TPVBOTONERAARTICLES,
  TERM_TPVBOTONERAOPCIONS, TERM_IMPRIMIRTPV, TERM_TARIFATPV, TERM_MENJADORDEFECTE,
  TERM_HORARIBOTONERES, TERM_ARTICLETPV, TERM_IMPRIMIRCUINAALCOBRAR, TERM_TPVPREUSSENSEIVA) VALUES
  (1, 'TPV Sala',     11, 1, 21, 'S', '1', 1, '',             '', 'N', 'N'),
  (2, 'TPV Terrassa', 12, 2, 22, 'N', '1', 2, 'CAPDESETMANA', '', 'S', 'N');

INSERT INTO BOTONERES (BOTO_CODI, BOTO_DESCRIPCIO, BOTO_TIPUS, BOTO_UPDATE) VALUES
  ( 1, 'Botonera Sala',         'A', '2025-01-01 08:00:00'),
  ( 2, 'Botonera Terrassa',     'A', '2025-01-01 08:00:00'),
  ( 3, 'Botonera cap de setmana', 'A', '2025-01-01 08:00:00'),
  (11, 'Cobrament Sala',        'C', '2025-01-01 08:00:00'),
  (12, 'Cobrament Terrassa',    'C', '2025-01-01 08:00:00'),
  (21, 'Opcions Sala',          'O', '2025-01-01 08:00:00'),
  (22, 'Opcions Terrassa',      'O', '2025-01-01 08:00:00');

INSERT INTO BOTONSCOBRAMENT (BOCO_CODI, BOCO_DESCRIPCIO, BOCO_IMATGE, BOCO_TIPUS) VALUES
  (1, 'Efectiu', NULL, 'E'),
  (2, 'Targeta', NULL, 'T'),
  (3, 'Bizum',   NULL, 'T');

INSERT INTO BOTONSOPCIONS (BOOP_CODI, BOOP_DESCRIPCIO, BOOP_IMATGE, BOOP_VALORNUMERIC, BOOP_TIPUS) VALUES
  (1, 'Dte. 10%',     NULL, 10, 'D'),
  (2, 'Dte. 20%',     NULL, 20, 'D'),
  (3, 'Obrir calaix', NULL,  0, 'C');

INSERT INTO BOTONERADETALL (BODE_CODIBOTONERA, BODE_POSICIO, BODE_CODIBOTO) VALUES
  (11, 1, 1), (11, 2, 2),
  (12, 1, 1), (12, 2, 2), (12, 3, 3),
  (21, 1, 1), (21, 2, 2), (21, 3, 3),
  (22, 1, 1);

-- Terminal 2's timetable: on Saturdays and Sundays from 12:00 to 16:00 the weekend bar (3).
INSERT INTO DETALLHORARIBOTONERES (DEHB_DETALL, DEHB_HORARIBOTONERA, DEHB_DIASETMANA,
  DEHB_HORAINICI, DEHB_HORAFI, DEHB_BOTONERA) VALUES
  (1, 'CAPDESETMANA', '67', '12:00:00', '16:00:00', 3);

-- ---------------------------------------------------------------------------------------------
-- Catalogue
INSERT INTO FAMILIES (FAMI_FAMILIA, FAMI_DESCRIPCIO, FAMI_COMPLEMENTARTICLE) VALUES
  (1, 'Begudes', 0), (2, 'Cuina', 0), (3, 'Menús', 0), (4, 'Varis', 0);

INSERT INTO GRUPS (GRUP_GRUP, GRUP_DESCRIPCIO, GRUP_COMPLEMENTARTICLE) VALUES
  (1, 'Aigües i refrescs', 0), (2, 'Cerveses', 0), (3, 'Cafès', 0), (4, 'Combinats', 0),
  (5, 'Carns', 0), (6, 'Peixos', 0), (7, 'Entrants', 0), (8, 'Postres', 0), (9, 'Menús', 0),
  (10, 'Varis', 0);

INSERT INTO SUBGRUPS (SUGR_SUBGRUP, SUGR_DESCRIPCIO, SUGR_COMPLEMENTARTICLE) VALUES
  (1, 'General', 0), (2, 'Amanides', 2);

INSERT INTO MESURES (MESU_MESURA, MESU_DESCRIPCIO, MESU_BALANCA) VALUES
  ('UN', 'Unitats', 'N'), ('KG', 'Quilos', 'S');

INSERT INTO TIPUSIVES (TIIV_TIPUSIVA, TIIV_DATA, TIIV_IVA) VALUES
  (1, '2010-07-01', 18.00), (1, '2012-09-01', 21.00),
  (2, '2010-07-01',  8.00), (2, '2012-09-01', 10.00);

INSERT INTO ARTICLES (ARTI_ARTICLE, ARTI_DESCRIPCIO, ARTI_TIPUS, ARTI_PREUIVA1, ARTI_PREUIVA2,
  ARTI_PREUIVA3, ARTI_PREUIVA4, ARTI_PREUIVA5, ARTI_DEMANARPREU, ARTI_COMPLEMENTARTICLE,
  ARTI_FAMILIA, ARTI_GRUP, ARTI_SUBGRUP, ARTI_MESURA, ARTI_TIPUSIVA) VALUES
  ('AIGUA',    'Aigua mineral',       'A01',  1.80,  1.80,  2.20,  1.80,  1.80, 'N', 0, 1, 1, 1, 'UN', 2),
  ('CERVESA',  'Canya de cervesa',    'A01',  2.50,  2.00,  3.00,  2.50,  2.50, 'N', 0, 1, 2, 1, 'UN', 2),
  ('CAFE',     'Cafè',                'A01',  1.40,  1.40,  1.60,  1.40,  1.40, 'N', 0, 1, 3, 1, 'UN', 2),
  ('GINTONIC', 'Gin tònic',           'A12',  8.00,  7.00,  9.00,  8.00,  8.00, 'N', 0, 1, 4, 1, 'UN', 1),
  ('GINEBRA',  'Ginebra de la casa',  'A01',  5.00,  5.00,  5.50,  5.00,  5.00, 'N', 0, 1, 4, 1, 'UN', 1),
  ('GINEBRAP', 'Ginebra prèmium',     'A01',  7.00,  7.00,  7.50,  7.00,  7.00, 'N', 0, 1, 4, 1, 'UN', 1),
  ('TONICA',   'Tònica',              'A01',  2.00,  2.00,  2.40,  2.00,  2.00, 'N', 0, 1, 1, 1, 'UN', 2),
  ('TONICAP',  'Tònica prèmium',      'A01',  2.80,  2.80,  3.20,  2.80,  2.80, 'N', 0, 1, 1, 1, 'UN', 2),
  ('ENTRECOT', 'Entrecot de vedella', 'A01', 22.00, 22.00, 24.00, 22.00, 22.00, 'N', 1, 2, 5, 1, 'UN', 2),
  ('AMANIDA',  'Amanida verda',       'A01',  7.50,  7.50,  8.50,  7.50,  7.50, 'N', 0, 2, 7, 2, 'UN', 2),
  ('PEIX',     'Peix del dia (kg)',   'A01', 45.00, 45.00, 48.00, 45.00, 45.00, 'N', 0, 2, 6, 1, 'KG', 2),
  ('SOPA',     'Sopa de galets',      'A01',  6.00,  6.00,  6.50,  6.00,  6.00, 'N', 0, 2, 7, 1, 'UN', 2),
  ('LLUC',     'Lluç a la planxa',    'A01', 16.00, 16.00, 17.50, 16.00, 16.00, 'N', 0, 2, 6, 1, 'UN', 2),
  ('PATATES',  'Patates braves',      'A01',  5.00,  5.00,  5.50,  5.00,  5.00, 'N', 0, 2, 7, 1, 'UN', 2),
  ('FLAM',     'Flam',                'A01',  4.00,  4.00,  4.50,  4.00,  4.00, 'N', 0, 2, 8, 1, 'UN', 2),
  ('FRUITA',   'Fruita del temps',    'A01',  3.50,  3.50,  4.00,  3.50,  3.50, 'N', 0, 2, 8, 1, 'UN', 2),
  ('PA',       'Pa',                  'A01',  1.00,  1.00,  1.20,  1.00,  1.00, 'N', 0, 2, 7, 1, 'UN', 2),
  ('MENU',     'Menú del dia',        'A11', 15.00, 15.00, 18.00, 15.00, 15.00, 'N', 0, 3, 9, 1, 'UN', 2),
  ('VARIS',    'Text lliure',         'A09',  0.00,  0.00,  0.00,  0.00,  0.00, 'S', 0, 4, 10, 1, 'UN', 1);

-- Menu MENU: four levels; the last (bread) goes in by itself. Combo GINTONIC: gin and tonic.
INSERT INTO ARTICLESGUIODESCRIPCIO (ARGD_ARTICLEGUIO, ARGD_NIVELL, ARGD_DESCRIPCIO, ARGD_AUTOMATIC,
  ARGD_OBLIGATORI, ARGD_ARTICLESMAXIM, ARGD_SORTIDAAUTOMATICA) VALUES
  ('MENU',     1, 'Primers', 'N', 'S', 1, 'D'),
  ('MENU',     2, 'Segons',  'N', 'S', 1, 'D'),
  ('MENU',     3, 'Postres', 'N', 'S', 1, 'D'),
  ('MENU',     4, 'Pa',      'S', 'N', 1, 'N'),
  ('GINTONIC', 1, 'Ginebra', 'N', 'S', 1, 'N'),
  ('GINTONIC', 2, 'Tònica',  'N', 'S', 1, 'N');

INSERT INTO ARTICLESGUIO (ARGU_DETALL, ARGU_ARTICLEGUIO, ARGU_NIVELL, ARGU_ORDENACIO,
  ARGU_ARTICLESECUNDARI, ARGU_DESCRIPCIO, ARGU_PREUIVA, ARGU_AUTOMATICA) VALUES
  ( 1, 'MENU',     1, 1, 'SOPA',     '',                  0.00, 'N'),
  ( 2, 'MENU',     1, 2, 'AMANIDA',  '',                  0.00, 'N'),
  ( 3, 'MENU',     2, 1, 'LLUC',     '',                  0.00, 'N'),
  ( 4, 'MENU',     2, 2, 'ENTRECOT', 'Entrecot (supl.)',  3.00, 'N'),
  ( 5, 'MENU',     3, 1, 'FLAM',     '',                  0.00, 'N'),
  ( 6, 'MENU',     3, 2, 'FRUITA',   '',                  0.00, 'N'),
  ( 7, 'MENU',     4, 1, 'PA',       '',                  0.00, 'S'),
  ( 8, 'GINTONIC', 1, 1, 'GINEBRA',  '',                  0.00, 'N'),
  ( 9, 'GINTONIC', 1, 2, 'GINEBRAP', '',                  2.00, 'N'),
  (10, 'GINTONIC', 2, 1, 'TONICA',   '',                  0.00, 'N'),
  (11, 'GINTONIC', 2, 2, 'TONICAP',  '',                  1.00, 'N');

-- Complement group 1 (ENTRECOT): mandatory doneness list, side dishes (up to 2), no salt, notes.
-- Complement group 2 (AMANIDA through its subgroup): optional dressing, shown.
INSERT INTO DETALLCOMPLEMENTSARTICLES (DCAR_DETALL, DCAR_COMPLEMENTARTICLE, DCAR_TIPUS,
  DCAR_NOMCAMP, DCAR_OBLIGAT, DCAR_TAMANY, DCAR_VALORDEFECTETEXTE, DCAR_VALORDEFECTEBOOLEA,
  DCAR_COLOR, DCAR_VARIACIOPREUDEFECTE, DCAR_ORDENACIO, DCAR_MOSTRAR, DCAR_LLISTAMULTIMAX) VALUES
  (1, 1, 'L', 'Punt de cocció', 'S',  0, '', 'N', -16777201, 0.00, 1, 'S', 0),
  (2, 1, 'M', 'Guarnició',      'N',  0, '', 'N', -16777201, 0.00, 2, 'S', 2),
  (3, 1, 'B', 'Sense sal',      'N',  0, '', 'N', -16777201, 0.00, 3, 'S', 0),
  (4, 1, 'T', 'Observacions',   'N', 40, '', 'N', -16777201, 0.00, 4, 'S', 0),
  (5, 2, 'L', 'Amaniment',      'N',  0, '', 'N', -16777201, 0.00, 1, 'S', 0);

INSERT INTO SUBDETALLCOMPLEMENTSARTICLES (SDCA_DETALL, SDCA_DETALLCOMPLEMENTARTICLE,
  SDCA_DESCRIPCIO, SDCA_DEFECTE, SDCA_VARIACIOPREU, SDCA_ORDENACIO) VALUES
  (1, 1, 'Poc fet',          'N', 0.00, 1),
  (2, 1, 'Al punt',          'N', 0.00, 2),
  (3, 1, 'Molt fet',         'N', 0.00, 3),
  (4, 2, 'Patates fregides', 'S', 0.00, 1),
  (5, 2, 'Verdures',         'N', 0.00, 2),
  (6, 2, 'Bolets',           'N', 1.50, 3),
  (7, 5, 'Oli i vinagre',    'S', 0.00, 1),
  (8, 5, 'Vinagreta de mel', 'N', 0.50, 2);

-- Article bars. Folders (level 0) carry colour and kitchen printer; their buttons inherit.
-- Bar 1 (Sala): Begudes, Cuina (with one empty slot); bar 2 (Terrassa): Begudes, Tapes;
-- bar 3 (weekend lunch): Brunch.
INSERT INTO GRUPSTPV (GTPV_DETALL, GTPV_REGISTRE, GTPV_ARTICLE, GTPV_DESCRIPCIO,
  GTPV_DESCRIPCIOCURTA1, GTPV_DESCRIPCIOCURTA2, GTPV_DESCRIPCIOCURTA3, GTPV_PARE, GTPV_NIVELL,
  GTPV_ESCARPETA, GTPV_IMATGE, GTPV_ORDRE, GTPV_PLATFIX, GTPV_TARIFAPREDETERMINADA,
  GTPV_PREUIVA1, GTPV_PREUIVA2, GTPV_PREUIVA3, GTPV_PREUIVA4, GTPV_PREUIVA5,
  GTPV_COMPLEMENTARTICLE, GTPV_COLOR, GTPV_COLORTEXT, GTPV_IMPRESSORACUINA) VALUES
  (101, 1, '',         'Begudes',             'Begudes',  '',          '', 0,   0, 'S', NULL, 1, 0, 'S',  0.00,  0.00,  0.00,  0.00,  0.00, 0, 15128749, 0, 'BARRA'),
  (111, 1, 'AIGUA',    'Aigua mineral',       'Aigua',    'mineral',   '', 101, 1, 'N', NULL, 1, 0, 'S',  1.80,  1.80,  2.20,  1.80,  1.80, 0, -16777201, 0, ''),
  (112, 1, 'CERVESA',  'Canya de cervesa',    'Canya',    '',          '', 101, 1, 'N', NULL, 2, 0, 'S',  2.50,  2.00,  3.00,  2.50,  2.50, 0, -16777201, 0, ''),
  (113, 1, 'CAFE',     'Cafè',                'Cafè',     '',          '', 101, 1, 'N', NULL, 3, 0, 'S',  1.40,  1.40,  1.60,  1.40,  1.40, 0, -16777201, 0, ''),
  (114, 1, 'GINTONIC', 'Gin tònic',           'Gin',      'tònic',     '', 101, 1, 'N', NULL, 4, 0, 'S',  8.00,  7.00,  9.00,  8.00,  8.00, 0, -16777201, 0, ''),
  (102, 1, '',         'Cuina',               'Cuina',    '',          '', 0,   0, 'S', NULL, 2, 0, 'S',  0.00,  0.00,  0.00,  0.00,  0.00, 0, 11920639, 0, 'CUINA'),
  (121, 1, 'ENTRECOT', 'Entrecot de vedella', 'Entrecot', 'de vedella', '', 102, 1, 'N', NULL, 1, 0, 'S', 22.00, 22.00, 24.00, 22.00, 22.00, 0, -16777201, 0, ''),
  (122, 1, 'AMANIDA',  'Amanida verda',       'Amanida',  'verda',     '', 102, 1, 'N', NULL, 2, 0, 'S',  7.50,  7.50,  8.50,  7.50,  7.50, 0, -16777201, 0, ''),
  (123, 1, 'PEIX',     'Peix del dia (kg)',   'Peix',     'del dia',   '(kg)', 102, 1, 'N', NULL, 3, 0, 'S', 45.00, 45.00, 48.00, 45.00, 45.00, 0, -16777201, 0, ''),
  (124, 1, 'MENU',     'Menú del dia',        'Menú',     'del dia',   '', 102, 1, 'N', NULL, 4, 0, 'S', 15.00, 15.00, 18.00, 15.00, 15.00, 0, -16777201, 0, ''),
  (125, 1, 'VARIS',    'Text lliure',         'Text',     'lliure',    '', 102, 1, 'N', NULL, 5, 0, 'S',  0.00,  0.00,  0.00,  0.00,  0.00, 0, -16777201, 0, ''),
  (126, 1, '',         '',                    '',         '',          '', 102, 1, 'N', NULL, 6, 0, 'S',  0.00,  0.00,  0.00,  0.00,  0.00, 0, -16777201, 0, ''),
  (201, 2, '',         'Begudes',             'Begudes',  '',          '', 0,   0, 'S', NULL, 1, 0, 'S',  0.00,  0.00,  0.00,  0.00,  0.00, 0, 15128749, 0, 'BARRA'),
  (211, 2, 'AIGUA',    'Aigua mineral',       'Aigua',    'mineral',   '', 201, 1, 'N', NULL, 1, 0, 'S',  1.80,  1.80,  2.20,  1.80,  1.80, 0, -16777201, 0, ''),
  (212, 2, 'CERVESA',  'Canya de cervesa',    'Canya',    '',          '', 201, 1, 'N', NULL, 2, 0, 'S',  2.50,  2.00,  3.00,  2.50,  2.50, 0, -16777201, 0, ''),
  (213, 2, 'GINTONIC', 'Gin tònic',           'Gin',      'tònic',     '', 201, 1, 'N', NULL, 3, 0, 'S',  8.00,  7.00,  9.00,  8.00,  8.00, 0, -16777201, 0, ''),
  (202, 2, '',         'Tapes',               'Tapes',    '',          '', 0,   0, 'S', NULL, 2, 0, 'S',  0.00,  0.00,  0.00,  0.00,  0.00, 0, 12180223, 0, 'CUINA'),
  (221, 2, 'PATATES',  'Patates braves',      'Patates',  'braves',    '', 202, 1, 'N', NULL, 1, 0, 'S',  5.00,  5.00,  5.50,  5.00,  5.00, 0, -16777201, 0, ''),
  (222, 2, 'AMANIDA',  'Amanida verda',       'Amanida',  'verda',     '', 202, 1, 'N', NULL, 2, 0, 'S',  7.50,  7.50,  8.50,  7.50,  7.50, 0, -16777201, 0, ''),
  (223, 2, 'VARIS',    'Text lliure',         'Text',     'lliure',    '', 202, 1, 'N', NULL, 3, 0, 'S',  0.00,  0.00,  0.00,  0.00,  0.00, 0, -16777201, 0, ''),
  (301, 3, '',         'Brunch',              'Brunch',   '',          '', 0,   0, 'S', NULL, 1, 0, 'S',  0.00,  0.00,  0.00,  0.00,  0.00, 0, 14524637, 0, 'CUINA'),
  (311, 3, 'MENU',     'Menú del dia',        'Menú',     'del dia',   '', 301, 1, 'N', NULL, 1, 0, 'S', 15.00, 15.00, 18.00, 15.00, 15.00, 0, -16777201, 0, ''),
  (312, 3, 'CAFE',     'Cafè',                'Cafè',     '',          '', 301, 1, 'N', NULL, 2, 0, 'S',  1.40,  1.40,  1.60,  1.40,  1.40, 0, -16777201, 0, '');

-- ---------------------------------------------------------------------------------------------
-- Tickets. Channel 1, journal 1, year 2025.
--   1001: table S2, opened on tablet 2 (its ticket 1) by Jordi: 2 waters, 1 entrecot "al punt"
--         with chips and mushrooms.
--   1002: table T1, opened on tablet 1 (its ticket 8) by Anna: 3 beers at tariff 3, receipt printed.
--   990:  tablet 1's ticket 7, already charged (no table rows): only feeds the ticket counter.
INSERT INTO ALBARANS (ALBA_CANAL, ALBA_ALBARA, ALBA_DIARI, ALBA_ANY, ALBA_DTEC, ALBA_DTECCODI,
  ALBA_OPERARI, ALBA_FACTURA, ALBA_PRECOMANDA) VALUES
  (1, 1001, 1, 2025, 0, 0, 2, NULL, 'N'),
  (1, 1002, 1, 2025, 0, 0, 1, NULL, 'N'),
  (1,  990, 1, 2025, 0, 0, 1, NULL, 'N');

INSERT INTO DETALLALBARANS (DEAL_DETALL, DEAL_CANAL, DEAL_ALBARA, DEAL_DIARI, DEAL_ANY,
  DEAL_ORDENACIO, DEAL_ARTICLE, DEAL_DESCRIPCIO, DEAL_QUANTITAT, DEAL_PREUIVAINCLOS, DEAL_DTEC,
  DEAL_ORDREPLAT, DEAL_ORDRECADIRA, DEAL_OPERARI, DEAL_IMPRESCOMPROVANT, DEAL_INVITACIO,
  DEAL_PARE, DEAL_GRUPTPV, DEAL_BOTOTPV) VALUES
  (5001, 1, 1001, 1, 2025, 1, 'AIGUA',    '', 2, 1.80, 0, 1, 0, 2, 'N', 'N', 0, 101, 111),
  (5002, 1, 1001, 1, 2025, 2, 'ENTRECOT', '', 1, 22.00, 0, 2, 0, 2, 'N', 'N', 0, 102, 121),
  (5003, 1, 1002, 1, 2025, 1, 'CERVESA',  '', 3, 3.00, 0, 1, 0, 1, 'S', 'N', 0, 201, 212),
  (4901, 1,  990, 1, 2025, 1, 'CAFE',     '', 2, 1.40, 0, 1, 0, 1, 'S', 'N', 0, 101, 113);

INSERT INTO DESGLOSTAULESTPV (DTAT_CANAL, DTAT_TIQUET, DTAT_DIARI, DTAT_ANY, DTAT_TAULA,
  DTAT_MENJADOR, DTAT_ULTIMPLATCUINA, DTAT_ESTAT, DTAT_COMENSALS, DTAT_TAULAJUNTADA) VALUES
  (1, 1001, 1, 2025, 2, 1, 0, 'O', 2, 0),
  (1, 1002, 1, 2025, 5, 2, 0, 'C', 3, 0);

INSERT INTO INTERCANVITPVMOBILTIQUETS (INTQ_CANAL, INTQ_ALBARA, INTQ_DIARI, INTQ_ANY,
  INTQ_IDTABLETALTATIQUET, INTQ_IDTIQUETTABLET) VALUES
  (1, 1001, 1, 2025, 2, 1),
  (1, 1002, 1, 2025, 1, 8),
  (1,  990, 1, 2025, 1, 7);

INSERT INTO INTERCANVITPVMOBILTIQUETSDETALL (INTD_IDDETALLPRIGEST, INTD_IDTABLET, INTD_IDTABLETLINIA) VALUES
  (5001, 2, 1),
  (5002, 2, 2),
  (5003, 1, 1),
  (4901, 1, 1);

INSERT INTO ARTICLESCAMPSCOMPLEMENTS (ARCC_DETALLALBARA, ARCC_DETALLCOMPLEMENTARTICLE,
  ARCC_VALORCAMPTEXTE, ARCC_VALORCAMPLLISTA, ARCC_VALORCAMPLLISTA2) VALUES
  (5002, 1, '', 2, 0),
  (5002, 2, '', 4, 6),
  (5002, 3, 'N', 0, 0);

-- ---------------------------------------------------------------------------------------------
-- The exchange so far: the orders behind those tickets, all done by the till.
INSERT INTO INTERCANVITPVMOBIL (INTM_DATAHORA, INTM_IDTABLET, INTM_IDTABLETALTATIQUET,
  INTM_IDTIQUETTABLET, INTM_IDTABLETALTALINIA, INTM_IDTABLETLINIA, INTM_ACCIO, INTM_ESTAT,
  INTM_IDTAULA, INTM_QUANTITAT, INTM_ARTICLE, INTM_PREU, INTM_OPERARI, INTM_COMPLEMENTS,
  INTM_IDTABLETPARAM, INTM_ARTICLEGUIO, INTM_NPLAT, INTM_GRUPTPVARTICLE, INTM_TERMINAL,
  INTM_COBRAMENT, INTM_TEXT, INTM_INVITACIO, INTM_DESCOMPTE, INTM_IDTAULA2, INTM_IMPRESCUINA,
  INTM_DESCOMPTECODIBOTO, INTM_PARE, INTM_NTARIFA, INTM_PUNTDEVENDA, INTM_PARETABLET,
  INTM_NCADIRA, INTM_TIPUSACCIO, INTM_OBSERVACIONS, INTM_PRECOMANDA, INTM_BOTOTPV,
  INTM_IDTABLETALTATIQUET2, INTM_IDTIQUETTABLET2, INTM_MULTITIQUET) VALUES
  (NOW() - INTERVAL 3 HOUR, 1, 0, 0, 0, 0, 'LOGINTABLET', 'PROCESSAT', 0, 0, '', 0, 1, '', 0, '', 0, 0, 1, '', '', 'N', 0, 0, 'S', 0, NULL, '0', 1, NULL, 0, '', '', 'N', 0, 0, 0, 'N'),
  (NOW() - INTERVAL 3 HOUR, 1, 1, 7, 1, 1, 'CANVIARTIQUET', 'PROCESSAT', 3, 2, 'CAFE', 1.40, 1, '', 0, '', 1, 101, 1, '', 'Cafè', 'N', 0, 0, 'S', 0, NULL, '1', 1, NULL, 0, '', '', 'N', 113, 0, 0, 'N'),
  (NOW() - INTERVAL 2 HOUR, 1, 1, 7, 0, 0, 'COBRAR', 'PROCESSAT', 3, 0, '', 0, 1, '', 0, '', 0, 0, 1, 'N[1,280]', '', 'N', 0, 0, 'S', 0, NULL, '0', 1, NULL, 0, '', '', 'N', 0, 0, 0, 'N'),
  (NOW() - INTERVAL 90 MINUTE, 2, 0, 0, 0, 0, 'LOGINTABLET', 'PROCESSAT', 0, 0, '', 0, 2, '', 0, '', 0, 0, 1, '', '', 'N', 0, 0, 'S', 0, NULL, '0', 1, NULL, 0, '', '', 'N', 0, 0, 0, 'N'),
  (NOW() - INTERVAL 80 MINUTE, 2, 2, 1, 2, 1, 'CANVIARTIQUET', 'PROCESSAT', 2, 2, 'AIGUA', 1.80, 2, '', 0, '', 1, 101, 1, '', 'Aigua mineral', 'N', 0, 0, 'S', 0, NULL, '1', 1, NULL, 0, '', '', 'N', 111, 0, 0, 'N'),
  (NOW() - INTERVAL 80 MINUTE, 2, 2, 1, 2, 2, 'CANVIARTIQUET', 'PROCESSAT', 2, 1, 'ENTRECOT', 22.00, 2, '', 0, '', 2, 102, 1, '', 'Entrecot de vedella', 'N', 0, 0, 'S', 0, NULL, '1', 1, NULL, 0, '', '', 'N', 121, 0, 0, 'N'),
  (NOW() - INTERVAL 60 MINUTE, 1, 0, 0, 0, 0, 'LOGINTABLET', 'PROCESSAT', 0, 0, '', 0, 1, '', 0, '', 0, 0, 2, '', '', 'N', 0, 0, 'S', 0, NULL, '0', 1, NULL, 0, '', '', 'N', 0, 0, 0, 'N'),
  (NOW() - INTERVAL 50 MINUTE, 1, 1, 8, 1, 1, 'CANVIARTIQUET', 'PROCESSAT', 5, 3, 'CERVESA', 3.00, 1, '', 0, '', 1, 201, 2, '', 'Canya de cervesa', 'N', 0, 0, 'S', 0, NULL, '3', 1, NULL, 0, '', '', 'N', 212, 0, 0, 'N'),
  (NOW() - INTERVAL 30 MINUTE, 1, 1, 8, 0, 0, 'IMPRIMIRTIQUET', 'PROCESSAT', 5, 0, '', 0, 1, '', 0, '', 0, 0, 2, '', '', 'N', 0, 0, 'S', 0, NULL, '0', 1, NULL, 0, '', '', 'N', 0, 0, 0, 'N');

-- ---------------------------------------------------------------------------------------------
-- Tablets and alerts
INSERT INTO TABLETS (TABL_CODI, TABL_DESCRIPCIO) VALUES
  (1, 'Tablet Sala'),
  (2, 'Tablet Terrassa');

INSERT INTO TEXTAVISOS (TEAV_CODI, TEAV_AVIS) VALUES
  (1, 'El compte, si us plau'),
  (2, 'Plats a punt per servir'),
  (3, 'Necessito ajuda a la terrassa');

INSERT INTO BOTONSAVISOS (BOAV_CODI, BOAV_DESCRIPCIO) VALUES
  (1, 'Tablet Terrassa'),
  (2, 'Encarregada'),
  (3, 'Totes les tablets');

INSERT INTO DETALLBOTONSAVISOS (DEBA_BOTOAVIS, DEBA_TIPUS, DEBA_CODI) VALUES
  (1, 'T', '2'),
  (2, 'O', '1'),
  (3, 'T', '1'),
  (3, 'T', '2');

-- Pending alerts for tablet 1, for Jordi (operator 2) and for tablet 2; one already delivered.
INSERT INTO INTERCANVIAVISOSTABLET (INAT_DATA, INAT_HORA, INAT_TIPUS, INAT_CODI, INAT_AVIS, INAT_ESTAT) VALUES
  (CURDATE() - INTERVAL 1 DAY, '21:10:00', 'T', 1, 'Tanquem la cuina a les 23:00', 'E'),
  (CURDATE(), '12:30:00', 'T', 1, 'La taula S2 demana el compte', 'P'),
  (CURDATE(), '12:35:00', 'O', 2, 'Plats de la taula S1 a punt per servir', 'P'),
  (CURDATE(), '12:40:00', 'T', 2, 'Falta gel a la barra de la terrassa', 'P');
