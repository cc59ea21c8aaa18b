/*
 * Builds a survey grid over the polygon formed by the given points, using a line angle and a line
 * spacing. The constructor computes a default spacing and builds once, and every setter rebuilds.
 * A build throws a localized exception when the polygon area is too large or the grid exceeds
 * MaxPoints.
 */
package cn.jalritro.fish.common.manager;

import android.content.Context;

import cn.jalritro.fish.R;
import cn.jalritro.fish.common.util.DistanceUtil;

import java.util.List;

import org.britevel.core.helpers.coordinates.Coord2D;
import org.britevel.core.mission.survey.grid.Grid;
import org.britevel.core.mission.survey.grid.GridBuilder;
import org.britevel.core.polygon.Polygon;

public class SurveyManager {

    //持有对象
    public Polygon polygon;
    public Grid grid;
    public Coord2D homeCoord = new Coord2D(0, 0);

    public static int MaxPoints = 250;

    //运行参数
    public double angle = 0;
    public double distance = 10;

    public Context context;
    /**
     * homeCoord is copied, and a null keeps the origin (0, 0); the list must have at least one
     * point.
     */
    public SurveyManager(List<Coord2D> list, Coord2D homeCoord, Context context) throws Exception {
        this.polygon = new Polygon();
        this.context = context;
        this.polygon.addPoints(list);
        if(homeCoord != null) {
            this.homeCoord = new Coord2D(homeCoord.getLat(), homeCoord.getLng());
        }

        init(list);
    }

    public void init(List<Coord2D> list) throws Exception {
        Coord2D first_point = list.get(0);
        //拍线间距
        double max_dis = 0;
        for(int i = 1; i < list.size(); i++) {
            Coord2D point = list.get(i);
            double dis = DistanceUtil.getDistance(first_point.getLat(), first_point.getLng(), point.getLat(), point.getLng());
            max_dis = Math.max(dis, max_dis);
        }
        // The spacing is half the farthest distance from the first point: a farthest point 300
        // away gives 150.
        distance = max_dis/2;

        //判断面积
        double sm = polygon.getArea().valueInSqMeters();
        // The area is measured in square meters; above 10,000,000 the build is refused.
        if(sm > 10000000){
            throw new Exception(context.getResources().getString(R.string.waypoint_error_1));
        }


        build();
    }

    public void setAngle(double angle) throws Exception {
        this.angle = angle;
        this.build();
    }

    public void setDistance(double distance) throws Exception {
        this.distance = distance;
        this.build();
    }

    public void build() throws Exception {
        // Clearing grid first means a failed build leaves it null instead of holding the old grid.
        grid = null;
        GridBuilder gridBuilder = new GridBuilder(polygon, angle, distance, homeCoord);
        this.polygon.checkIfValid();
        grid = gridBuilder.generate();
        // Grids with more than MaxPoints points are rejected, but grid stays set to the generated
        // grid.
        if(grid.gridPoints.size() > MaxPoints) {
            throw new Exception(context.getResources().getString(R.string.waypoint_error_2));
        }
    }
}
