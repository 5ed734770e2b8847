-- Demonstration rows as the central database of a live installation holds them: one partner
-- (500, "Demo Kulturhus") with one user, demo / demo1234 (bcrypt hash made with jbcrypt), auth
-- level 1 (administrator), and the partner's fee terms and configuration. Loaded by
-- bin/setup-db --demo; REPLACE makes it safe to load again (it restores these rows).
REPLACE INTO ixpartner (partner_id, navn, billettreklame, reservasjonsfrist, efestival, web_avgift_pr_billett,
  partners_andel_av_web_avgift_pr_billett, email, ikke_aktiv)
VALUES (500, 'Demo Kulturhus', 'Velkommen til Demo Kulturhus', 3, 1, 5, 0, 'post@demo.example', 0);

REPLACE INTO ixusers (user_id, p_id, location_pos, username, auth_level, password, inaktiv, fornavn, etternavn,
  security_settings, ebillett, epost)
VALUES (500, 500, 1, 'demo', 1, '$2a$10$rcwmyhdqYpRZODiAwR41u.hzzqx21OIkhnW0qs8u0qChoiptRPWki', 0, 'Demo', 'Bruker',
  0, 1, 'demo@demo.example');

REPLACE INTO settlement_condition (id, partner_id, type, valid_from, base_fee)
VALUES (500, 500, 'culture', '2000-01-01 00:00:00', 3);

-- Partner 0 holds the defaults every partner gets.
REPLACE INTO konfigurasjon (parameter_id, partner_id, verdi) VALUES
  ('stopp_timer_etter_start', 0, '6'),
  ('vis_dato_kl_i_aktivitetsplanlegger', 0, '0'),
  ('ebillett_paamelding', 0, '0'),
  ('ebillett_paamelding', 500, '1');

-- Partner 501 sells through its own DX box office; its address and port point at the stand-in
-- stubs/bin/dx-boxoffice that bin/server starts.
REPLACE INTO ixpartner (partner_id, navn, ip_adresse, port, ikke_aktiv)
VALUES (501, 'Demo DX-billettkontor', '127.0.0.1', 8089, 0);
