// Stand-in for Midas billing's com.tencent.midas.api.request.APMidasGameRequest: a game-currency payment.
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}
