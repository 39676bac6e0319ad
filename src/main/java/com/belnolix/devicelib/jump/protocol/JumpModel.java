/*
 * Turns raw jump notifications into per-interval results. analyzeJumpData decodes a packet into a
 * cumulative jump count and a 16-bit timer. handleJumpData compares that with lastData, the
 * previous packet. The first packet after construction or resetParameter only sets lastData and
 * yields null. Each later packet yields the jumps, ticks and rate since the previous packet, then
 * becomes the new lastData, which getLastData exposes.
 */
package com.belnolix.devicelib.jump.protocol;

import com.belnolix.devicelib.jump.api.entity.JumpPrimitivData;
import com.belnolix.devicelib.jump.api.entity.JumpSportData;

/**
 * 跳绳解析逻辑
 */
public class JumpModel {

    /**
     * 设备返回的上一次的实时数据
     */
    private JumpPrimitivData lastData;


    /**
     * 解析设备返回的跳绳实时数据
     *
     * @param values 设备返回的实时数据
     * @return 首次解析时返回null，否则返回与上一次数据相比的运动数据
     */
    public JumpSportData handleJumpData(byte[] values) {
        JumpSportData jumpSportEntity = null;

        JumpPrimitivData currentPrimitivData = analyzeJumpData(values);
        if (currentPrimitivData != null) {
            if (lastData == null) {
                lastData = currentPrimitivData;
            } else {
                jumpSportEntity = new JumpSportData();
                // A drop in the cumulative count is reported as zero jumps, never as a negative
                // interval.
                int jumpNumbers = currentPrimitivData.getJumpData() - lastData.getJumpData();
                if (jumpNumbers < 0) {
                    jumpNumbers = 0;
                }

                int jumpTime = currentPrimitivData.getJumpTime() - lastData.getJumpTime();

                // 1024 Hz
                if (jumpTime < 0) {
                    // The timer is 16 bits wide, so a wrap is undone by adding 65536. With a
                    // previous value of 65000 and a current value of 500, the difference is
                    // -64500, which becomes 1036 ticks, about 1.01 s.
                    jumpTime += 256 * 256;
                }
                // Jumps per second, with ticks at 1024 Hz turned into seconds: 3 jumps in 1536
                // ticks (1.5 s) give 2. With no elapsed time the rate is 0.
                float jumpDataRate = jumpTime > 0 ? jumpNumbers / (jumpTime / 1024.0F) : 0;

                jumpSportEntity.setJumpNumbers(jumpNumbers);
                jumpSportEntity.setJumpTime(jumpTime);
                jumpSportEntity.setJumpDataRate(jumpDataRate);
                // Moving lastData forward after the result is built makes the next call measure
                // from this packet.
                lastData = currentPrimitivData;
            }
        }

        return jumpSportEntity;
    }

    /**
     * 根据协议返回的数据进行数据解析
     *
     * @param values 返回的数据
     */
    private JumpPrimitivData analyzeJumpData(byte[] values) {

        // Bytes 2-5 hold the cumulative count big-endian and bytes 6-7 hold the timer big-endian,
        // while bytes 0-1 are not read. An array shorter than 8 bytes makes indexing throw
        // ArrayIndexOutOfBoundsException. Masking with 0xFF turns each signed byte into 0-255
        // before it is shifted.
        int camp1 = values[2] & 0xFF;
        int camp2 = values[3] & 0xFF;
        int camp3 = values[4] & 0xFF;
        int camp4 = values[5] & 0xFF;
        int jumpData = (camp1 << 24) + (camp2 << 16) + (camp3 << 8) + camp4;

        int camp5 = values[6] & 0xFF;
        int camp6 = values[7] & 0xFF;
        int jumpTime = (camp5 << 8) + camp6;

        JumpPrimitivData entity = new JumpPrimitivData();
        entity.setJumpData(jumpData);
        entity.setJumpTime(jumpTime);

        return entity;
    }


    /**
     * 获取上一次的数据对象
     *
     * @return 上一次的数据
     */
    public JumpPrimitivData getLastData() {
        return lastData;
    }


    /**
     * 恢复各个参数到初始值
     */
    public void resetParameter() {
        // After a reset, the next handleJumpData call only sets a new baseline and returns null.
        lastData = null;
    }

}
