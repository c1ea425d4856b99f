CREATE TABLE IF NOT EXISTS sms_verification_code (
    id INT AUTO_INCREMENT PRIMARY KEY,
    phone VARCHAR(20),
    app VARCHAR(64),
    model VARCHAR(64),
    code VARCHAR(16),
    last_send BIGINT,
    create_time BIGINT,
    expiry BIGINT
);
