CREATE TABLE IF NOT EXISTS zw_m_net_car_mapping (
    vehicle_id VARCHAR(64) NOT NULL,
    platform_id INT NOT NULL
);
