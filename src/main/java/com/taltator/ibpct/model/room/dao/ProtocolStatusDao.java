package com.taltator.ibpct.model.room.dao;

import com.taltator.ibpct.model.room.entity.ProtocolStatus;

/**
 * The private protocol status row (id 2006).
 */
public interface ProtocolStatusDao {
    void insert(ProtocolStatus protocolStatus);

    void update(ProtocolStatus protocolStatus);

    ProtocolStatus query();
}
