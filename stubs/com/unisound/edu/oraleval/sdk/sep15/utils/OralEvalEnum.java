// Stand-in for the Unisound oral-evaluation SDK enum com.unisound.edu.oraleval.sdk.sep15.utils.OralEvalEnum:
// the evaluation mode the app asks for (Chinese or US English). The stand-in evaluates locally
// whatever the mode.
package com.unisound.edu.oraleval.sdk.sep15.utils;

public enum OralEvalEnum {
    OnlineCH, OnlineUS
}
