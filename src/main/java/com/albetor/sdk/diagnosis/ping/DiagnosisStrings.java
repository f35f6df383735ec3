/*
 * Maps a numeric diagnosis code to a Chinese message template; the caller fills the placeholders,
 * so it must pass as many arguments as the template has, of the right kind.
 */
package com.albetor.sdk.diagnosis.ping;

/**
 * Diagnosis messages by code: 3xxx the network as a whole, 4xxx one host, 5xxx the acceleration,
 * 6000 one host through the acceleration. Placeholders are filled with String.format.
 */
public final class DiagnosisStrings {
    private DiagnosisStrings() {
    }

    public static String get(int code) {
        // Argument counts differ: 4001, 4005, 5006 and 6000 take two strings, 4006 three, while
        // 3005 and 3008 take one integer speed for %d; codes such as 3001 or 5004 contain no %
        // sign and format unchanged with no arguments.
        switch (code) {
            case 3000:
                return "主要站点部分丢包，网络不稳定";
            case 3001:
                return "主要站点全部无法连通，请检查网络是否已连接";
            case 3002:
                return "网络抖动较大，连接不稳定";
            case 3003:
                return "网络延迟较高";
            case 3004:
                return "直连和加速都无法访问网络，请检查网络连接";
            case 3005:
                return "直连和加速网速都较慢，平均下载速度%dKB/s";
            case 3006:
                return "无法访问网络，请检查网络连接";
            case 3007:
                return "域名解析失败，请检查DNS设置";
            case 3008:
                return "网速较慢，平均下载速度%dKB/s";
            case 4000:
                return "到%s的网络有丢包";
            case 4001:
                return "无法连通%s，请检查到%s的网络";
            case 4002:
                return "到%s的网络抖动较大";
            case 4003:
                return "到%s的网络延迟较高";
            case 4004:
                return "无法访问%s";
            case 4005:
                return "无法访问%s（%s），该站点可能出现故障";
            case 4006:
                return "访问%s（%s）较慢，到%s的线路可能拥塞";
            case 5000:
                return "加速节点%s有丢包";
            case 5001:
                return "加速节点%s抖动较大";
            case 5002:
                return "加速节点%s延迟较高";
            case 5003:
                return "%s加速服务返回错误";
            case 5004:
                return "加速服务无响应";
            case 5005:
                return "%s加速服务域名解析失败";
            case 5006:
                return "无法连接%s加速服务，请稍后重试或关闭%s加速";
            case 5007:
                return "%s加速后网速较慢";
            case 6000:
                return "通过%s加速无法访问%s";
            // Unknown codes give a fallback text ending in the code itself, with no placeholders,
            // e.g. 7000 ends in "7000".
            default:
                return "诊断代码" + code;
        }
    }
}
