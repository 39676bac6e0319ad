/*
 * Callback contract that delivers one parsed cadence reading together with the sport figures
 * derived from it.
 */
package com.belnolix.devicelib.cadence.api.interfaces;

import com.belnolix.devicelib.cadence.api.entity.CadencePrimitivEntity;
import com.belnolix.devicelib.cadence.api.entity.CadenceSportEntity;

public interface CadenceListener {
    void  onCadenceData(CadencePrimitivEntity cadencePrimitiv, CadenceSportEntity cadenceSport);
}
