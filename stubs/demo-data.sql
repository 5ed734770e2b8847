-- Demonstration rows as the central database of a live installation holds them: one partner
-- (500, "Demo Kulturhus") with one user, demo / demo1234 (bcrypt hash made with jbcrypt), auth
-- level 1 (administrator), and the partner's fee terms and configuration. Loaded by
-- bin/setup-db --demo (bin/run and bin/server load it at every start); INSERT IGNORE keeps the
-- rows already there, so what the programs have written since (sold counts, edits) stays.
INSERT IGNORE INTO ixpartner (partner_id, navn, billettreklame, reservasjonsfrist, efestival, web_avgift_pr_billett,
  partners_andel_av_web_avgift_pr_billett, email, ikke_aktiv, host_id)
VALUES (500, 'Demo Kulturhus', 'Velkommen til Demo Kulturhus', 3, 1, 5, 0, 'post@demo.example', 0, 'demo');

INSERT IGNORE INTO ixusers (user_id, p_id, location_pos, username, auth_level, password, inaktiv, fornavn, etternavn,
  security_settings, ebillett, epost)
VALUES (500, 500, 1, 'demo', 1, '$2a$10$rcwmyhdqYpRZODiAwR41u.hzzqx21OIkhnW0qs8u0qChoiptRPWki', 0, 'Demo', 'Bruker',
  0, 1, 'demo@demo.example');
INSERT IGNORE INTO eb_kasse (id, p_id, navn, beskrivelse) VALUES (500, 500, 'Billettluka', 'Demo Kulturhus, billettluka');

INSERT IGNORE INTO settlement_condition (id, partner_id, type, valid_from, base_fee)
VALUES (500, 500, 'culture', '2000-01-01 00:00:00', 3);

-- Partner 0 holds the defaults every partner gets.
INSERT IGNORE INTO konfigurasjon (parameter_id, partner_id, verdi) VALUES
  ('stopp_timer_etter_start', 0, '6'),
  ('vis_dato_kl_i_aktivitetsplanlegger', 0, '0'),
  ('ebillett_paamelding', 0, '0'),
  ('ebillett_paamelding', 500, '1');

-- Partner 501 sells through its own DX box office; its address and port point at the stand-in
-- stubs/bin/dx-boxoffice that bin/server starts.
INSERT IGNORE INTO ixpartner (partner_id, navn, ip_adresse, port, ikke_aktiv)
VALUES (501, 'Demo DX-billettkontor', '127.0.0.1', 8089, 0);

-- The Backend's standard price categories and event types of the demo partner.
INSERT IGNORE INTO ixstd_prices (stdprice_id, p_id, text, rank, auth_level) VALUES
  (500, 500, 'Voksen', 1, 9),
  (501, 500, 'Barn', 2, 9);
INSERT IGNORE INTO eb_arrangements_type (id, partner_id, navn, kortnavn) VALUES (500, 500, 'Konsert', 'KONS');

-- Selling at the box office: the demo partner's hall Storsalen (Parkett rows 1-5 with 10 seats,
-- Balkong rows 6-7 with 8), two seated shows and one without seats, each priced Voksen (V) and
-- Barn (B), every seat free for the seated shows, and a customer that buys on credit. The shows
-- are dated from the day the rows are loaded.
INSERT IGNORE INTO Sal (id, p_id, navn, antall) VALUES (500, 500, 'Storsalen', 66);
INSERT IGNORE INTO salversjon (id, sal_id, description) VALUES (500, 500, 'Standard');
INSERT IGNORE INTO Seksjon (id, sal_versjon_id, description, x, y, priority) VALUES
  (500, 500, 'Parkett', 0, 60, 1),
  (501, 500, 'Balkong', 0, 0, 2);
INSERT IGNORE INTO Seatgroup (id, name, priority) SELECT 500 + seq, CONCAT('Rad ', seq), seq FROM seq_1_to_7;
INSERT IGNORE INTO Sete (id, seksjon_id, group_id, number, description, x, y)
  SELECT 50000 + r.seq * 100 + s.seq, 500, 500 + r.seq, s.seq, 'Sete', 14 * s.seq, 14 * r.seq FROM seq_1_to_5 r, seq_1_to_10 s;
INSERT IGNORE INTO Sete (id, seksjon_id, group_id, number, description, x, y)
  SELECT 50000 + r.seq * 100 + s.seq, 501, 500 + r.seq, s.seq, 'Sete', 14 * s.seq + 14, 14 * (r.seq - 5) FROM seq_6_to_7 r, seq_1_to_8 s;

INSERT IGNORE INTO ixshow (frs_id, p_id, arr_nr, tittel, heading, sal, dato, kl, ferdig_dato, ferdig_kl, kl_inn, seats, salversjon_id, kladd) VALUES
  (500, 500, 500, 'Vårkonsert', 'Demo Kulturhus', 'Storsalen', CURDATE() + INTERVAL 7 DAY, '19:00', CURDATE() + INTERVAL 7 DAY, '21:00', '18:30', 2, 500, 0),
  (501, 500, 501, 'Teaterkveld', 'Demo Kulturhus', 'Storsalen', CURDATE() + INTERVAL 14 DAY, '19:30', CURDATE() + INTERVAL 14 DAY, '22:00', '19:00', 2, 500, 0),
  (502, 500, 502, 'Familiedag i parken', 'Demo Kulturhus', 'Parken', CURDATE() + INTERVAL 10 DAY, '12:00', CURDATE() + INTERVAL 10 DAY, '16:00', '11:30', 1, 0, 0);
INSERT IGNORE INTO ixshow_sale (fsa_id, ixshow_id, totalt_antall_for_salg, reservasjoner, res_hentefrist, info_bsalg) VALUES
  (500, 500, 66, 1, 3, 'Velkommen til konsert'),
  (501, 501, 66, 1, 3, 'Velkommen til teateret'),
  (502, 502, 200, 1, 3, 'Velkommen til parken');
INSERT IGNORE INTO ixshow_prices (price_id, show_id, stdprice_id, partner_id, arr_nr_dx, text, rank, price, mnemonic)
  SELECT 5000 + 2 * (frs_id - 500), frs_id, 500, 500, frs_id, 'Voksen', 1, IF(frs_id = 502, 120, 350), 'V' FROM ixshow WHERE frs_id IN (500, 501, 502);
INSERT IGNORE INTO ixshow_prices (price_id, show_id, stdprice_id, partner_id, arr_nr_dx, text, rank, price, mnemonic)
  SELECT 5001 + 2 * (frs_id - 500), frs_id, 501, 500, frs_id, 'Barn', 2, IF(frs_id = 502, 60, 150), 'B' FROM ixshow WHERE frs_id IN (500, 501, 502);
INSERT IGNORE INTO sete_salg (id, sete_id, show_id, status)
  SELECT (ixshow.frs_id - 499) * 100000 + Sete.id, Sete.id, ixshow.frs_id, 0
  FROM ixshow JOIN Seksjon ON Seksjon.sal_versjon_id = ixshow.salversjon_id JOIN Sete ON Sete.seksjon_id = Seksjon.id
  WHERE ixshow.frs_id IN (500, 501);

INSERT IGNORE INTO kunde (id, p_id, navn, addresse, telefon, epost, kreditt) VALUES
  (500, 500, 'Demo Bedrift AS', 'Storgata 1', '55500100', 'faktura@bedrift.example', 1);

-- An accreditation card of the demo partner (85.6 x 54 mm): a dark band with the house's name,
-- the person's name and category, and a QR code of the accreditation.
INSERT IGNORE INTO akkrediterings_kort (id, partner_id, type, navn, bredde, hoyde, design) VALUES (500, 500, 'ACCREDITATION', 'Standardkort', 85.6, 54,
  '<card><element class="com.dx.efestival.accreditation.CardBoxElement" x="0.139" y="0.139" width="3.37" height="0.4" color="-16764058"/><element class="com.dx.efestival.accreditation.TextCardElement" x="0.139" y="0.139" width="3.37" height="0.4" text="Demo Kulturhus" size="14" bold="true" centred="true" color="-1"/><element class="com.dx.efestival.accreditation.AccreditationVariableElement" x="0.25" y="0.8" width="2" height="0.4" name="name" size="14" bold="true" centred="false" color="-16777216"/><element class="com.dx.efestival.accreditation.AccreditationVariableElement" x="0.25" y="1.25" width="2" height="0.3" name="category" size="10" bold="false" centred="false" color="-16777216"/><element class="com.dx.efestival.accreditation.TicketIDQrCodeElement" x="2.45" y="0.75" width="1" height="1"/></card>');

-- eKultur: price elements of the demonstration resource 1901 (wireless microphone) and function
-- 1901 (Vakt) of the eFestival rows below, for booking resources and staffing an order.
INSERT IGNORE INTO priselement (id, navn, timepris, dagpris, fastpris) VALUES
  (2301, 'Mikrofonleie', NULL, 150, 400), (2302, 'Vakt ordinær', 320, 2500, NULL);
INSERT IGNORE INTO priselement_ressurs (priselement_id, ressurs_id) VALUES (2301, 1901);
INSERT IGNORE INTO priselement_funksjon (priselement_id, funksjon_id) VALUES (2302, 1901);
-- eFestival demonstration rows for the demo partner 500 (user demo / demo1234): a
-- project with two shows, activities with staffing needs, functions, categories, access levels,
-- an organisation and a supplier, persons (staff, a volunteer waiting for approval with an
-- application, an archived one), a resource, and a template project of the template partner 80
-- for Fil > Nytt prosjekt. Ids 1901-1999. REPLACE makes it safe to load again.

INSERT IGNORE INTO ixpartner (partner_id, navn, ikke_aktiv) VALUES (80, 'Maler', 1);

INSERT IGNORE INTO ordre (id, p_id, leietaker_id, ordrenummer, navn, fra, til, notat, default_minutes_show, status) VALUES
  (1901, 500, -1, 1901, 'Demo Festival 2027', '2027-06-10', '2027-06-13', 'Tre dager med musikk i parken.', 90, 'bekreftet'),
  (1950, 80, -1, 1950, 'Mal: Liten festival', '2020-06-01', '2020-06-02', 'En scene, rigging og vakthold.', 60, 'bekreftet');

-- The festival's stage, shown in the arena planner (kalender_visning).
INSERT IGNORE INTO Sal (id, p_id, navn, antall, kalender_visning) VALUES (1901, 500, 'Parkscenen', 2000, 1);
INSERT IGNORE INTO salversjon (id, sal_id, description) VALUES (1901, 1901, 'Standard');

INSERT IGNORE INTO ixshow (frs_id, p_id, arr_nr, tittel, heading, sal, salversjon_id, dato, kl, ferdig_dato, ferdig_kl, kl_inn, kl_ut, ordre_id, ordre_nr) VALUES
  (1901, 500, 1901, 'Åpningskonsert', 'Demo Festival', 'Parkscenen', 1901, '2027-06-11', '19:00:00', '2027-06-11', '21:00:00', '19:00:00', '21:00:00', 1901, 1901),
  (1902, 500, 1902, 'Jazz i parken', 'Demo Festival', 'Parkscenen', 1901, '2027-06-12', '16:00:00', '2027-06-12', '18:00:00', '16:00:00', '18:00:00', 1901, 1901),
  (1950, 80, 1950, 'Hovedkonsert', 'Hovedkonsert', 'Scene', 0, '2020-06-01', '20:00:00', '2020-06-01', '22:00:00', '20:00:00', '22:00:00', 1950, 1950);
INSERT IGNORE INTO ixshow_sale (fsa_id, ixshow_id) VALUES (1901, 1901), (1902, 1902), (1950, 1950);

-- Standard categories (AcreditationGroup): 1 artist (the artists' members get it), 2 participant,
-- 3 volunteer. The demo partner's categories print on its card 500.
INSERT IGNORE INTO akkrediterings_gruppe (id, partner_id, navn, beskrivelse, fargekode, fargekode_forgrunn, motta_passord, velkomst_melding, standard_kategori, akkrediterings_kort_id) VALUES
  (1901, 500, 'Frivillig', 'Frivillige', '#2e7d32', '#ffffff', 1, 'Velkommen som frivillig på Demo Festival!', 3, 500),
  (1902, 500, 'Crew', 'Teknisk crew', '#1565c0', '#ffffff', 0, NULL, 0, 500),
  (1903, 500, 'Artist', 'Artister og deres folk', '#6a1b9a', '#ffffff', 0, NULL, 1, 500),
  (1950, 80, 'Crew', 'Teknisk crew', '#1565c0', '#ffffff', 0, NULL, 0, NULL);

INSERT IGNORE INTO tilgang (id, partner_id, navn, beskrivelse) VALUES
  (1901, 500, 'Backstage', 'Alle områder'),
  (1902, 500, 'Publikum', 'Publikumsområdet');

INSERT IGNORE INTO funksjon (id, partner_id, navn, beskrivelse, akkrediterings_gruppe_id, absolutt_krav, standard_funksjon_id, inaktiv) VALUES
  (1901, 500, 'Vakt', 'Vakthold og billettkontroll', 1901, 0, NULL, 0),
  (1902, 500, 'Rigger', 'Rigging av scene', 1902, 1, NULL, 0),
  (1903, 500, 'Sjåfør', 'Kjører artister', 1902, 1, 1, 0),
  (1904, 500, 'Servering', 'Kiosk og servering', 1901, 0, NULL, 0),
  (1950, 80, 'Rigger', 'Rigging av scene', 1950, 1, NULL, 0);

INSERT IGNORE INTO leverandor (id, partner_id, navn, telefon, epost, ikke_leverandor, kategori_id, kontaktperson) VALUES
  (1901, 500, 'Frivilligsentralen', '73000000', 'post@frivillig.example', 1, 1901, 'Liv Lund'),
  (1902, 500, 'Lyd & Lys AS', '73111111', 'post@lydlys.example', 0, NULL, 'Per Lyd');

INSERT IGNORE INTO aktivitet (id, partner_id, ordre_id, frs_id, navn, tid_fra, tid_til, lokasjon, type) VALUES
  (1901, 500, 1901, 1901, 'Rigging', '2027-06-11 12:00:00', '2027-06-11 17:00:00', 'Parkscenen', 'vanlig'),
  (1902, 500, 1901, 1901, 'Billettkontroll', '2027-06-11 18:00:00', '2027-06-11 21:30:00', 'Inngangen', 'vanlig'),
  (1903, 500, 1901, 1902, 'Servering', '2027-06-12 15:00:00', '2027-06-12 18:30:00', 'Kiosken', 'vanlig'),
  (1904, 500, 1901, NULL, 'Opprydding', '2027-06-13 09:00:00', '2027-06-13 14:00:00', 'Parken', 'vanlig'),
  (1950, 80, 1950, 1950, 'Rigging', '2020-06-01 14:00:00', '2020-06-01 18:00:00', 'Scene', 'vanlig');

UPDATE aktivitet SET sal_id = 1901, beslaglegger_sal = 1 WHERE id = 1901;

INSERT IGNORE INTO aktivitet_funksjon (aktivitet_id, funksjon_id, tid_fra, tid_til, antall, leverandor_id, pristype) VALUES
  (1901, 1902, '2027-06-11 12:00:00', '2027-06-11 17:00:00', 4, 1902, 'fast'),
  (1902, 1901, '2027-06-11 18:00:00', '2027-06-11 21:30:00', 3, NULL, 'fast'),
  (1903, 1904, '2027-06-12 15:00:00', '2027-06-12 18:30:00', 2, NULL, 'fast'),
  (1904, 1901, '2027-06-13 09:00:00', '2027-06-13 14:00:00', 2, NULL, 'fast'),
  (1950, 1950, '2020-06-01 14:00:00', '2020-06-01 18:00:00', 3, NULL, 'fast');

INSERT IGNORE INTO person (id, partner_id, fornavn, etternavn, adresse1, postnr, poststed, mobil, epost, fodselsdato, status, kategori_id, organisasjon_id, tittel, tilgang_akkreditering_id, bruker_note, created) VALUES
  (1901, 500, 'Kari', 'Nordmann', 'Storgata 1', '7010', 'Trondheim', '4790000001', 'kari@demo.example', '1985-03-14', 'aktiv', 1901, 1901, 'Vaktleder', 1901, NULL, '2026-01-10 12:00:00'),
  (1902, 500, 'Ola', 'Hansen', 'Parkveien 2', '7011', 'Trondheim', '4790000002', 'ola@demo.example', '1990-07-01', 'aktiv', 1902, NULL, 'Rigger', 1901, NULL, '2026-01-10 12:00:00'),
  (1903, 500, 'Ingrid', 'Berg', NULL, NULL, NULL, '4790000003', 'ingrid@demo.example', NULL, 'aktiv', 1901, 1901, NULL, 1902, NULL, '2026-02-01 12:00:00'),
  (1904, 500, 'Per', 'Sjåfør', NULL, NULL, NULL, '4790000004', NULL, NULL, 'aktiv', 1902, NULL, NULL, 1901, NULL, '2026-02-01 12:00:00'),
  (1905, 500, 'Sara', 'Ny', 'Elvegata 5', '7012', 'Trondheim', '4790000005', 'sara@demo.example', '2001-11-20', 'registrert', 1901, NULL, NULL, NULL, 'Kan jobbe alle dager.', '2026-05-02 09:30:00'),
  (1906, 500, 'Gammel', 'Frivillig', NULL, NULL, NULL, '4790000006', NULL, NULL, 'arkiv', 1901, NULL, NULL, NULL, NULL, '2020-05-01 09:30:00');

INSERT IGNORE INTO person_funksjon (person_id, funksjon_id, ordre_id) VALUES
  (1901, 1901, 0), (1901, 1901, 1901), (1902, 1902, 0), (1902, 1902, 1901), (1903, 1901, 0), (1903, 1904, 0),
  (1903, 1904, 1901), (1904, 1903, 0), (1904, 1903, 1901), (1905, 1904, 0);

INSERT IGNORE INTO person_prosjekt (person_id, prosjekt_id, status, lagt_til) VALUES
  (1901, 1901, 'godkjent', '2026-03-01 10:00:00'), (1902, 1901, 'godkjent', '2026-03-01 10:00:00'),
  (1903, 1901, 'godkjent', '2026-03-01 10:00:00'), (1904, 1901, 'godkjent', '2026-03-01 10:00:00'),
  (1905, 1901, 'soknad', '2026-05-02 09:30:00');

INSERT IGNORE INTO aktivitet_person (aktivitet_id, person_id, funksjon_id, tid_fra, tid_til, bekreftelse_status, honorar) VALUES
  (1901, 1902, 1902, '2027-06-11 12:00:00', '2027-06-11 17:00:00', 'ja', 0),
  (1902, 1901, 1901, '2027-06-11 18:00:00', '2027-06-11 21:30:00', 'ubekreftet', 0),
  (1903, 1903, 1904, '2027-06-12 15:00:00', '2027-06-12 18:30:00', NULL, 0);

INSERT IGNORE INTO person_tilgjengelig (id, person_id, fra, til, status) VALUES
  (1901, 1903, '2027-06-13 08:00:00', '2027-06-13 12:00:00', 'opptatt');

INSERT IGNORE INTO vedlegg (id, partner_id, filnavn, mime, data, lengde) VALUES
  (1901, 500, 'soknad-sara.txt', 'text/plain', 'Jeg vil gjerne jobbe i kiosken under Jazz i parken.', 51);
INSERT IGNORE INTO soknad (id, person_id, frs_id, vedlegg_id, motatt, status) VALUES
  (1901, 1905, 1902, 1901, '2026-05-02 09:30:00', 'ny');

INSERT IGNORE INTO ressurs_gruppe (id, partner_id, navn, beskrivelse, standard_enhet) VALUES (1901, 500, 'Lyd', 'Lydutstyr', 'stk');
INSERT IGNORE INTO ressurs (id, partner_id, ressurs_gruppe_id, leverandor_id, navn, enhet, antall, beskrivelse) VALUES
  (1901, 500, 1901, 1902, 'Trådløs mikrofon', 'stk', 8, 'Shure');
INSERT IGNORE INTO aktivitet_ressurs (aktivitet_id, ressurs_id, tid_fra, tid_til, antall, merknad) VALUES
  (1901, 1901, '2027-06-11 12:00:00', '2027-06-11 17:00:00', 4, 'Testes før lydsjekk');

INSERT IGNORE INTO tekst (id, tekst_id, partner_id, sprak, tekst) VALUES
  (1901, 'efestival_velkomst_melding', 500, 'no', 'Velkommen som frivillig på Demo Festival');

-- TopTour (TopTourClient, TopTourSelfRegister) for partner 500: the participant category and
-- function, this year's tour with its sale row, sign-up setting (the show setting 'paamelding' that
-- the tour dialog sets), prices in the partner's standard categories (as the tour dialog makes them) and
-- finish activities, a school and two participants.
INSERT IGNORE INTO akkrediterings_gruppe (id, partner_id, navn, beskrivelse, standard_kategori) VALUES
  (2201, 500, 'Deltaker', 'Topptur-deltakere', 2);
INSERT IGNORE INTO funksjon (id, partner_id, navn, beskrivelse, akkrediterings_gruppe_id, absolutt_krav, standard_funksjon_id, inaktiv) VALUES
  (2201, 500, 'Deltaker', 'Topptur-deltaker', 2201, 0, 2, 0);
INSERT IGNORE INTO ixshow (frs_id, p_id, arr_nr, tittel, heading, sal, registrering, dato, kl, ferdig_dato, ferdig_kl, kategori_id) VALUES
  (2201, 500, 2201, CONCAT('Topptur ', YEAR(CURDATE())), 'BOT', 'Bodø', 1, MAKEDATE(YEAR(CURDATE()), 1), '08:00', MAKEDATE(YEAR(CURDATE()), 1) + INTERVAL 364 DAY, '20:00', 2201);
INSERT IGNORE INTO ixshow_sale (fsa_id, ixshow_id, totalt_antall_for_salg) VALUES (2201, 2201, 10000);
INSERT IGNORE INTO ixshow_konfigurasjon_verdier (partner_id, arr_nr, ixshow_konfigurasjon_id, verdi) VALUES (500, 2201, 'paamelding', '1');
INSERT IGNORE INTO ixshow_prices (price_id, show_id, stdprice_id, partner_id, text, rank, price) VALUES
  (2201, 2201, 500, 500, 'Voksen', 1, 200), (2202, 2201, 501, 500, 'Barn', 2, 100);
INSERT IGNORE INTO aktivitet (id, partner_id, frs_id, navn) VALUES
  (2201, 500, 2201, '3 topper'), (2202, 500, 2201, '7 topper'), (2203, 500, 2201, 'Brutt');
INSERT IGNORE INTO leverandor (id, partner_id, navn, ikke_leverandor, kategori_id) VALUES
  (2201, 500, 'Bodø videregående skole', 1, 2201);
INSERT IGNORE INTO person (id, partner_id, fornavn, etternavn, adresse1, postnr, poststed, mobil, epost, fodselsdato, status, kategori_id, created) VALUES
  (2201, 500, 'Turid', 'Fjell', 'Fjellveien 3', '8006', 'Bodø', '4790002201', 'turid@demo.example', '1978-04-12', 'aktiv', 2201, '2026-01-10 12:00:00'),
  (2202, 500, 'Tor', 'Topp', 'Havnegata 9', '8006', 'Bodø', NULL, NULL, '2005-01-01', 'aktiv', 2201, '2026-01-10 12:00:00');
-- Hentomat: a web-shop purchase of two tickets to 'Familiedag i parken' (show 502) as the web shop
-- (partner 96) writes it: the e-receipt, paid (t_status 23), with the masked card number that a
-- swipe of card 4000005555551234 finds (Ctrl+Alt+8, the card number, Enter), and its tickets.
INSERT IGNORE INTO ebreceipt (id, partner_id, t_status, mailadr, c_no, antall, tittel, sal, dato, time, fdato, fkl, totam, pris, frs_id, arr_nr) VALUES
  (2301, 96, 23, 'kjoper@demo.example', '400000...551234', 2, 'Familiedag i parken', 'Parken', CURDATE(), '10:00', CURDATE() + INTERVAL 10 DAY, '12:00', '180', 180, 502, 502);
INSERT IGNORE INTO ixshow_tickets (id, ticket_id, p_id, show_id, antall, price_id, stdprice_id, price, total_amount, date_time_sold, pay_way, c_no, ebreceipt_id) VALUES
  (2301, '230117', 500, 502, 1, 5004, 500, 120, 120, NOW(), 'C', '400000...551234', 2301),
  (2302, '230242', 500, 502, 1, 5005, 501, 60, 60, NOW(), 'C', '400000...551234', 2301);
-- Sales monitor (EBMonitor): two web-shop purchases of the day as the web shop writes them, paid
-- (t_status 23) with the time the shop started waiting for the receipt: a film (its filmnummer)
-- and the demo partner's concert (no filmnummer, a culture event).
INSERT IGNORE INTO ebreceipt (id, partner_id, t_status, mailadr, antall, tittel, sal, dato, time, fdato, fkl, totam, pris, frs_id, arr_nr, filmnummer, receipt_wait_start_time) VALUES
  (1501, 500, 23, 'kjoper@demo.example', 2, 'Filmkveld', 'Storsalen', CURDATE(), CURTIME(), CURDATE() + INTERVAL 3 DAY, '20:00', '200', 100, 0, 0, 'F1501', NOW()),
  (1502, 500, 23, 'kjoper@demo.example', 3, 'Vårkonsert', 'Storsalen', CURDATE(), CURTIME(), CURDATE() + INTERVAL 7 DAY, '19:00', '1050', 350, 500, 500, NULL, NOW());
